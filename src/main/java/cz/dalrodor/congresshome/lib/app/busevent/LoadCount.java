package cz.dalrodor.congresshome.lib.app.busevent;

/** Bus event: a synchronization has stored this many more records. */
public class LoadCount {

    private final String syncCode;
    private final int count;

    public LoadCount(String syncCode, int count) {
        this.syncCode = syncCode;
        this.count = count;
    }

    public String getSyncCode() {
        return syncCode;
    }

    public int getCount() {
        return count;
    }
}
