/*
 * Starts the launcher activity under Robolectric against the test server and checks three things.
 * A first start syncs, stores the intro pages, takes the event's primary colour, registers the
 * messaging notification channel and finishes. A start after an earlier sync paints its info panel
 * in the stored event colour. A failed sync shows a snackbar whose exit action closes the screen.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cz.dalrodor.congresshome.lib.app.AppTestSupport;
import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher synchronizes with progress, themes itself with the event, then opens the intro. */
public class LoadActivityTest extends AppTestSupport {

    @Test
    public void startSynchronizesThenOpensTheIntro() throws Exception {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();

        // next() is called to let the launch run on until the launcher hands over to the intro.
        next();

        assertTrue(activity.isFinishing());
        // Event 1 should have two intro rows after the sync.
        assertEquals(2L, (long) BaseApplication.componentApplication().repositoryIntro().countForEvent(1L).blockingGet());
        // The application's primary colour comes from the synchronized event and not from a
        // default.
        assertEquals(Color.parseColor("#1565C0"), BaseApplication.getApplication().getPrimaryColor());
        // The channel must exist once loading is done, looked up by the id held in the string
        // resource.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getString(R.string.channel_id_messaging)));
    }

    @Test
    public void secondStartIsThemedWithTheSynchronizedEvent() throws Exception {
        // Syncing before the start puts an event in the database, so the new activity can colour
        // its view from stored data.
        syncNow();
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        next();

        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) activity.findViewById(R.id.load_info_wrapper).getBackground()).getColor());
    }

    @Test
    public void failedSynchronizationOffersExit() {
        // With the server stopped the sync cannot reach its data, and the test waits until the
        // failure message appears on screen.
        server.stop();
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        idleUntil(() -> screenText(activity).contains(activity.getString(R.string.snack_synchronization_failed)));

        // The snackbar's action button is found through the Material library's own view id.
        View exit = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.button_exit_app), ((TextView) exit).getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }
}
