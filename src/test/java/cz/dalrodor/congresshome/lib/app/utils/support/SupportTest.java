/*
 * Checks the crash handler and the web view's SSL error handling. An uncaught error is logged
 * under the Crashlytics tag, an alarm reopens Home 500 ms later, and the process exits with status
 * 2. On an SSL error the web view shows a dialog, and the handler is cancelled and never proceeds,
 * whichever button is pressed or if the dialog is dismissed with back.
 */
package cz.dalrodor.congresshome.lib.app.utils.support;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.webkit.*;
import androidx.appcompat.app.AlertDialog;
import cz.dalrodor.congresshome.lib.app.*;
import cz.dalrodor.congresshome.lib.app.ui.activity.*;
import java.security.Permission;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** A crash is recorded, reopens Home 0.5 s later, exits with 2. An SSL error is shown and the page never loads. */
public class SupportTest extends AppTestSupport {

  @Test
  public void crashRestartsHome() throws Exception {
    Error crash = new Error();
    int[] exit = {-1};
    // The security manager allows every permission but records the status of an exit call and
    // throws instead, so the JVM running the tests keeps going. It is removed in finally.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}

      public void checkExit(int status) {
        exit[0] = status;
        throw new SecurityException();
      }
    });
    long start = System.currentTimeMillis();
    try {
      // The error escapes a fresh thread, so it reaches the default uncaught-exception handler,
      // and join waits until that handler has run.
      Thread thread = new Thread(() -> { throw crash; });
      thread.start();
      thread.join();
    } finally {
      System.setSecurityManager(null);
    }

    assertEquals(2, exit[0]);
    assertSame(crash, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(BaseApplication.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.type);
    // Removing the 500 ms delay from the trigger time must give a moment within the test's own
    // time window.
    long at = alarm.triggerAtTime - 500;
    assertTrue(at >= start && at <= System.currentTimeMillis());
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
  }

  @Test
  public void sslErrorCancelsTheLoad() {
    WebView web = Robolectric.buildActivity(IntroActivity.class).setup().get().findViewById(R.id.web_view);
    // Positive cancels too, as do negative and back, the last selected by passing 0.
    ShadowSslErrorHandler confirmed = answer(web, AlertDialog.BUTTON_POSITIVE);
    assertTrue(confirmed.wasCancelCalled() && !confirmed.wasProceedCalled());
    assertTrue(answer(web, AlertDialog.BUTTON_NEGATIVE).wasCancelCalled());
    assertTrue(answer(web, 0).wasCancelCalled());
  }

  private static ShadowSslErrorHandler answer(WebView web, int button) {
    // Robolectric creates the handler without calling its constructor, and a null SslError is
    // passed because only the dialog and the handler are checked.
    SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
    shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    if (button == 0) {
      dialog.onBackPressed();
    } else {
      dialog.getButton(button).performClick();
    }
    ShadowLooper.idleMainLooper();
    return shadowOf(handler);
  }
}
