package cz.dalrodor.congresshome.lib.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cz.dalrodor.congresshome.lib.app.ui.activity.IntroActivity;
import cz.dalrodor.congresshome.lib.app.ui.activity.LoadActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import server.StubApiServer;

/** The README's start command: the app from its launcher on the stub server's data, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubApiServer server = StubApiServer.start(AppTestSupport.PORT, Paths.get("stubs/data"));
        // the user who is asked allows the location (the map's screen asks for it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            print(Robolectric.buildActivity(LoadActivity.class).setup().get());
            Activity activity = AppTestSupport.next();
            while (activity instanceof IntroActivity) {
                settle();
                print(activity);
                activity.findViewById(R.id.button_next).performClick();
                if (activity.isFinishing()) {
                    activity = AppTestSupport.next();
                }
            }
            settle();
            print(activity);
            // each screen of the menu, opened as a user would: a tap on its row (the first programme when asked)
            ListView menu = activity.findViewById(R.id.menu_list);
            for (int i = 0; i < menu.getCount(); i++) {
                menu.performItemClick(null, i, 0);
                settle();
                if (shadowOf(activity.getApplication()).peekNextStartedActivity() == null) {
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
                }
                Activity screen = AppTestSupport.next();
                settle();
                print(screen);
                screen.finish();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's background loads land. */
    private static void settle() throws InterruptedException {
        AppTestSupport.idleUntil(() -> true);
        Thread.sleep(300);
        AppTestSupport.idleUntil(() -> true);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + AppTestSupport.screenText(activity));
    }
}
