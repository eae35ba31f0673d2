/*
 * Starts the app process and makes its shared objects reachable through static getters. In
 * onCreate the crash handler and notification channel are set up first. Then the live data holder
 * and the Dagger component are created, and the component injects this object. Only after that
 * does the root event load begin. The static getters return null until onCreate has run. The
 * colour getters read whatever event the live data holds at the moment of the call, so they give
 * the resource colours until a load or a synchronization has posted an event.
 */
package cz.dalrodor.congresshome.lib.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import cz.dalrodor.congresshome.lib.app.di.AppComponent;
import cz.dalrodor.congresshome.lib.app.di.DaggerAppComponent;
import cz.dalrodor.congresshome.lib.app.receiver.ProgrammeNotificationReceiver;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.app.utils.support.ExceptionHandler;
import cz.dalrodor.congresshome.lib.core.di.GeneralApplication;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import javax.inject.Inject;

/**
 * The application: holds the Dagger component and the root event, gives the colours taken from
 * the event, installs the crash handler and configures WorkManager.
 */
public class BaseApplication extends GeneralApplication implements HasSupportFragmentInjector, Configuration.Provider {

    /**
     * Set once in onCreate and never cleared; code that runs before onCreate, or in another
     * process, sees null here.
     */
    private static BaseApplication application;
    private static AppComponent componentApplication;
    private static LiveDataHolder liveDataHolder;

    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Installed before the remaining setup so that an uncaught exception from the later steps
        // already reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // The channel must exist before any reminder is posted on Android O and later; the
        // receiver creates it again itself, and creating it twice is harmless.
        ProgrammeNotificationReceiver.createChannel(this);

        // The holder must exist before the root event load below, because that load's listener
        // posts into it.
        liveDataHolder = new LiveDataHolder();
        // The component has to be built before inject, and before anything calls
        // componentApplication().
        componentApplication = DaggerAppComponent.builder().application(this).build();
        componentApplication.inject(this);

        // The root event gives the app its colours as soon as it is read.
        DatabaseUtils.onLoadRootEvent(new DatabaseFetchListenerAdapter<Event>() {
            @Override
            public void onFetch(Event event) {
                // postValue can be called from any thread and delivers on the main thread, so it
                // does not matter on which thread the listener is called.
                liveDataHolder.getEventLiveData().postValue(event);
            }
        });
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static AppComponent componentApplication() {
        return componentApplication;
    }

    public static LiveDataHolder liveDataHolder() {
        return liveDataHolder;
    }

    public String getRootEventCode() {
        return getString(R.string.root_event_code);
    }

    /** The preferences that the settings screen writes. */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public int getPrimaryColor() {
        Event event = liveDataHolder.getEventLiveData().getValue();
        // Example: an event colour of "#1E88E5" is parsed into that colour, while a null event or
        // a colour with no text falls back to R.color.colorPrimary. Color.parseColor throws
        // IllegalArgumentException for text it cannot read.
        return event != null && TextUtils.hasText(event.color) ? Color.parseColor(event.color) : ContextCompat.getColor(this, R.color.colorPrimary);
    }

    /** The primary colour with a fifth of its brightness taken away. */
    public int getPrimaryDarkColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(getPrimaryColor(), hsv);
        // Only the value channel is scaled, so hue and saturation stay the same; a value of 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public int getAccentColor() {
        return ContextCompat.getColor(this, R.color.colorAccent);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    /** WorkManager is initialised on demand from here: no merged manifest starts it. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A builder with no settings gives WorkManager its default configuration.
        return new Configuration.Builder().build();
    }
}
