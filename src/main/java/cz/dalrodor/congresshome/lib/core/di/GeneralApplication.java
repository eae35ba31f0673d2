package cz.dalrodor.congresshome.lib.core.di;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;

/** Application base holding the one event bus of the app. */
public class GeneralApplication extends Application {

    private static final EventBus eventBus = EventBus.builder().addIndex(new AccessibleSubscriberIndex()).build();

    public static EventBus getEventBus() {
        return eventBus;
    }
}
