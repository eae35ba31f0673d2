package cz.dalrodor.congresshome.lib.app;

import android.app.Activity;
import android.widget.Button;

import cz.dalrodor.congresshome.lib.app.ui.activity.IntroActivity;
import cz.dalrodor.congresshome.lib.app.ui.activity.LoadActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubApiServer;

/** The README's start command: the app from its launcher on the stub server's data, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubApiServer server = StubApiServer.start(AppTestSupport.PORT, Paths.get("stubs/data"));
        try {
            print(Robolectric.buildActivity(LoadActivity.class).setup().get());
            Activity activity = AppTestSupport.next();
            while (activity instanceof IntroActivity) {
                AppTestSupport.idleUntil(() -> true);
                Thread.sleep(300);
                AppTestSupport.idleUntil(() -> true);
                print(activity);
                activity.findViewById(R.id.button_next).performClick();
                if (activity.isFinishing()) {
                    activity = AppTestSupport.next();
                }
            }
            Thread.sleep(300);
            AppTestSupport.idleUntil(() -> true);
            print(activity);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + AppTestSupport.screenText(activity));
    }
}
