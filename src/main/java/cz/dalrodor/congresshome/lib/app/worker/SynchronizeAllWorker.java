/*
 * A WorkManager worker that runs a full synchronization only when the last one, recorded on the
 * root event, is older than the configured period, together with static helpers that enqueue it.
 * Scheduling reads the frequency preference (seconds, default 3600), packs it into Data and
 * enqueues either unique periodic work under TAG_SYNC_PERIODIC or unique one-time work under
 * TAG_SYNC_ONETIME. Both kinds of work require a network connection. When it runs, createWork
 * loads the root event, compares its dateSync with the current time, and either calls the injected
 * SynchronizationProcessor or reports success at once.
 */
package cz.dalrodor.congresshome.lib.app.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.sync.SynchronizationProcessor;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.core.rx.ObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SynchronizeAllWorker extends RxWorker {
  public static final String TAG = SynchronizeAllWorker.class.getSimpleName();

  public static final String syncCodeAll = "autosync_all";
  public static final String DATA_SYNC_SECONDS_KEY = "seconds";
  public static final String DATA_SYNC_SECONDS_DELAY_KEY = "secondsDelay";
  public static final String DATA_PROGRESS_KEY = "progress";
  public static final String TAG_SYNC_ONETIME = "SYNC-ALL-ONETIME";
  public static final String TAG_SYNC_PERIODIC = "SYNC-ALL-PERIODIC";

  /**
   * Filled in by the application component inside the constructor, before createWork can run.
   */
  @Inject
  SynchronizationProcessor synchronizationProcessor;

  public Context context;

  public SynchronizeAllWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);

    this.context = context;
    BaseApplication.componentApplication().inject(this);

    Log.d(TAG, "SYNC ALL WORKER initialized");

    // Reports progress 0 as soon as the worker is built.
    Data data = new Data.Builder().putInt(DATA_PROGRESS_KEY, 0).build();
    setProgress(data);
  }

  @NonNull
  @Override
  public Single<Result> createWork() {
    Log.d(TAG, "SYNC ALL WORKER started");

    return Single.create(new SingleOnSubscribe<Result>() {
      @Override
      public void subscribe(final @NonNull SingleEmitter<Result> emitter) throws Exception {
        DatabaseUtils.onLoadRootEvent(new DatabaseFetchListenerAdapter<Event>() {
          @Override
          public void onFetch(@Nullable Event root) {
            // A missing dateSync counts as 0, the epoch, so a root that has never been
            // synchronized passes the age check.
            long sync = root.dateSync != null ? root.dateSync.getTime() : 0;
            long now = (new Date()).getTime();
            // The preference stores seconds as a string, so a non-numeric value makes parseLong
            // throw. With "3600", everyMs is 3,600,000.
            long everyMs = Long.parseLong(BaseApplication.getApplication().getSharedPreferences().getString(BaseApplication.getApplication().getString(R.string.pref_key_synchronization_all_frequency), "3600")) * 1000;

            Log.d(TAG, "sync times > last: " + new Date(sync) + ", last+period: " + new Date(sync+everyMs) + ", now: " + new Date(now));

            // last sync is older than the configured period
            if (sync + everyMs < now) {
              // With the last sync at 10:00 and the default 3600 seconds, a run at 10:30 skips and
              // a run at 11:01 synchronizes. The sync is subscribed on the io scheduler. The first
              // emitted root ends the work with success, and an error ends it with that error.
              synchronizationProcessor.syncAllNow().subscribeOn(Schedulers.io())
                .safeSubscribe(new ObserverAdapter<Event>() {
                  @Override
                  public void onNext(Event root) {
                    super.onNext(root);

                    Log.d(TAG, "SYNC ALL WORKER finished with success");
                    emitter.onSuccess(Result.success());
                  }

                  @Override
                  public void onError(Throwable t) {
                    super.onError(t);

                    Log.d(TAG, "SYNC ALL WORKER failed");
                    emitter.onError(t);
                  }

                  @Override
                  public void onComplete() {
                    super.onComplete();
                  }
                });
            }
            else {
              Log.d(TAG, "SYNC ALL WORKER skipped with success (too early)");
              emitter.onSuccess(Result.success());
            }
          }
        });
      }
    });
  }

  @NonNull
  @Override
  public ListenableFuture<Result> startWork() {
    // Delegates to RxWorker, which subscribes to createWork and turns its outcome into the work
    // result.
    return super.startWork();
  }


  /**
   * With KEEP, a periodic job that is already enqueued stays untouched. The request built here is
   * then dropped, and the returned id is not the id of the job that runs.
   */
  public static UUID schedulePeriodicWork() {
    Log.d(TAG, "SYNC ALL WORKER scheduling ...");

    long sync = Long.valueOf(BaseApplication.getApplication().getSharedPreferences().getString(BaseApplication.getApplication().getString(R.string.pref_key_synchronization_all_frequency), "3600"));

    Data data = new Data.Builder().putLong(DATA_SYNC_SECONDS_KEY, sync).build();

    Log.d(TAG, "SYNC ALL WORKER scheduled every " + sync);

    return schedulePeriodicWork(data, ExistingPeriodicWorkPolicy.KEEP);
  }

  /**
   * With REPLACE, any existing periodic job is cancelled and this one is enqueued. A delay of 0 or
   * less waits one full period; for example, a delay of 0 with a frequency of 3600 starts after
   * 3600 seconds.
   */
  public static UUID reschedulePeriodicWork(long delay) {
    Log.d(TAG, "SYNC ALL WORKER rescheduling ...");

    long sync = Long.valueOf(BaseApplication.getApplication().getSharedPreferences().getString(BaseApplication.getApplication().getString(R.string.pref_key_synchronization_all_frequency), "3600"));

    Data data = new Data.Builder().putLong(DATA_SYNC_SECONDS_KEY, sync).putLong(DATA_SYNC_SECONDS_DELAY_KEY, delay > 0 ? delay : sync).build();

    Log.d(TAG, "SYNC ALL WORKER scheduled every " + sync + " after " + (delay > 0 ? delay : sync));

    return schedulePeriodicWork(data, ExistingPeriodicWorkPolicy.REPLACE);
  }

  public static UUID scheduleOneTimeWork() {
    Log.d(TAG, "SYNC ALL WORKER scheduling ...");

    // Empty data means no initial delay, and KEEP ignores the call while a one-time sync is
    // pending or running.
    Data data = new Data.Builder().build();

    Log.d(TAG, "SYNC ALL WORKER scheduled");

    return scheduleOneTimeWork(data, ExistingWorkPolicy.KEEP);
  }

  public static UUID rescheduleOneTimeWork(long delay) {
    Log.d(TAG, "SYNC ALL WORKER rescheduling ...");

    // A delay of 0 or less runs as soon as the constraints allow; REPLACE cancels any pending
    // one-time sync first.
    Data data = new Data.Builder().putLong(DATA_SYNC_SECONDS_DELAY_KEY, delay > 0 ? delay : 0).build();

    Log.d(TAG, "SYNC ALL WORKER scheduled");

    return scheduleOneTimeWork(data, ExistingWorkPolicy.REPLACE);
  }


  private static UUID schedulePeriodicWork(Data data, ExistingPeriodicWorkPolicy onExists) {
    PeriodicWorkRequest request = createPeriodicRequest(data);

    // The id is read from the request before enqueueing, because the enqueue call does not return
    // it.
    UUID syncAllUuid = request.getId();
    WorkManager.getInstance(BaseApplication.getApplication()).enqueueUniquePeriodicWork(TAG_SYNC_PERIODIC, onExists, request);

    return syncAllUuid;
  }

  private static PeriodicWorkRequest createPeriodicRequest(Data data) {
    // Only a connected network is required; low battery and not charging are explicitly allowed.
    Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(false).setRequiresCharging(false).build();

    // The interval comes from DATA_SYNC_SECONDS_KEY, defaulting to 3600 seconds. WorkManager
    // raises any interval below its 15-minute minimum up to that minimum.
    return new PeriodicWorkRequest.Builder(SynchronizeAllWorker.class, data.getLong(DATA_SYNC_SECONDS_KEY, 3600), TimeUnit.SECONDS)
      .setConstraints(constraints)
      .setInitialDelay(data.getLong(DATA_SYNC_SECONDS_DELAY_KEY, 0), TimeUnit.SECONDS)
      .setInputData(data)
      .addTag(TAG_SYNC_PERIODIC)
      .build();
  }

  private static UUID scheduleOneTimeWork(Data data, ExistingWorkPolicy onExists) {
    OneTimeWorkRequest request = createRequest(data);

    UUID syncUuid = request.getId();
    WorkManager.getInstance(BaseApplication.getApplication()).enqueueUniqueWork(TAG_SYNC_ONETIME, onExists, request);

    return syncUuid;
  }

  private static OneTimeWorkRequest createRequest(Data data) {
    Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(false).setRequiresCharging(false).build();

    // Exponential backoff starts at 10 seconds and applies only when a run asks for a retry.
    return new OneTimeWorkRequest.Builder(SynchronizeAllWorker.class)
      .setConstraints(constraints)
      .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
      .setInitialDelay(data.getLong(DATA_SYNC_SECONDS_DELAY_KEY, 0), TimeUnit.SECONDS)
      .setInputData(data)
      .addTag(TAG_SYNC_ONETIME)
      .build();
  }

}
