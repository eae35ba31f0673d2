/*
 * Handles crashes: it logs the throwable, reports it to Firebase Crashlytics, schedules
 * HomeActivity to open about half a second later and ends the process with status 2, so the app
 * reopens on its home screen.
 */
package cz.dalrodor.congresshome.lib.app.utils.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.dalrodor.congresshome.lib.app.ui.activity.HomeActivity;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = ExceptionHandler.class.getSimpleName();

  Thread.UncaughtExceptionHandler defaultUEH;
  Context context = null;

  public ExceptionHandler(Context context) {
    this.context = context;
    this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log.e(TAG, "Uncaught error detected", ex);

    FirebaseCrashlytics.getInstance().recordException(ex);

    Intent intent = new Intent(context, HomeActivity.class);
    // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP drops any
    // activities above an existing HomeActivity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The alarm is set before System.exit so that it fires after the process is gone; RTC uses
    // wall-clock time and does not wake a sleeping device.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent); // +.5sec

    System.exit(2);
  }
}
