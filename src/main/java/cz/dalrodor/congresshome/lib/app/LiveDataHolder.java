package cz.dalrodor.congresshome.lib.app;

import androidx.lifecycle.MutableLiveData;

import cz.dalrodor.congresshome.lib.db.model.entity.Event;

/** App-wide live data: the root event, posted when it is loaded or synchronized. */
public class LiveDataHolder {

    private final MutableLiveData<Event> eventLiveData = new MutableLiveData<>();

    public MutableLiveData<Event> getEventLiveData() {
        return eventLiveData;
    }
}
