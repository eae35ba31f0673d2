package cz.dalrodor.congresshome.lib.app.busevent;

/** Bus event: one item was stored by a synchronization. */
public class LoadItem<T> {

    private final T item;
    private final Class<?> type;

    public LoadItem(T item, Class<?> type) {
        this.item = item;
        this.type = type;
    }

    public T getItem() {
        return item;
    }

    public Class<?> getType() {
        return type;
    }
}
