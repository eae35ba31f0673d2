package cz.dalrodor.congresshome.lib.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cz.dalrodor.congresshome.lib.core.di.GeneralApplication;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.StubApiServer;

/**
 * What the tests share: each test runs with the stub API server on the app's port (its first
 * programme day moved to today) and a fresh WorkManager; helpers for the main looper and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected StubApiServer server;

    @Before
    public void startServerAndWorkManager() throws Exception {
        resetWorkManager();
        // The event bus is static: its main-thread poster may still wait for a message that the
        // last test's looper reset dropped, and would then deliver nothing on the main thread.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Field active = HandlerPoster.class.getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(poster.get(GeneralApplication.getEventBus()), false);
        server = startServer();
    }

    @After
    public void stopServerAndWorkManager() throws Exception {
        server.stop();
        resetWorkManager();
    }

    /** A full synchronization, as the app runs it, waited for. */
    public static Event syncNow() {
        return BaseApplication.componentApplication().synchronizationProcessor().syncAllNow().blockingLast();
    }

    public static final int PORT = 18765;

    /** The folder that the stub server serves. */
    public static Path data;

    /** Starts the stub server on a copy of stubs/data whose first programme day is today. */
    public static StubApiServer startServer() throws Exception {
        Path dir = data = Files.createTempDirectory("stubdata");
        Files.createDirectories(dir.resolve("events"));
        Files.createDirectories(dir.resolve("files"));
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/data/files"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dir.resolve("files").resolve(file.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/events/congress.json")), "UTF-8");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Files.write(dir.resolve("events/congress.json"), json.replace(FIRST_DAY, today).getBytes("UTF-8"));
        return StubApiServer.start(PORT, dir);
    }

    public static final String FIRST_DAY = "2027-03-10";

    /** Runs the main looper until the condition holds (background threads run meanwhile). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits for the activity that the app starts next and brings it up as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(() -> application.peekNextStartedActivity() != null);
        Intent intent = application.getNextStartedActivity();
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of every shown TextView of the activity, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** WorkManager keeps its instance in statics that outlive a Robolectric test. */
    public static void resetWorkManager() throws Exception {
        Class<?> c = Class.forName("androidx.work.impl.WorkManagerImpl");
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
