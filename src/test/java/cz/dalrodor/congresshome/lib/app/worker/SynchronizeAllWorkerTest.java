/*
 * Checks the all-events sync worker through WorkManager: a due one-time run stores a positive
 * dateSync in the Event table while the periodic job stays enqueued, and a run within the set
 * frequency returns success with the server stopped.
 */
package cz.dalrodor.congresshome.lib.app.worker;

import static org.junit.Assert.*;

import androidx.work.*;
import androidx.work.testing.*;
import cz.dalrodor.congresshome.lib.app.*;
import cz.dalrodor.congresshome.lib.app.R;
import org.junit.Test;

/** Background sync, only when the last one is older than the set frequency. */
public class SynchronizeAllWorkerTest extends AppTestSupport {
  BaseApplication a = BaseApplication.getApplication();

  @Test
  public void dueSyncRuns() throws Exception {
    // The synchronous executor runs work on the calling thread, so work starts as soon as the test
    // driver releases it.
    WorkManagerTestInitHelper.initializeTestWorkManager(a, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    SynchronizeAllWorker.schedulePeriodicWork();
    SynchronizeAllWorker.scheduleOneTimeWork();
    WorkManager work = WorkManager.getInstance(a);
    // Marking the one-time request's constraints as met is what lets the test work manager run it.
    WorkManagerTestInitHelper.getTestDriver(a).setAllConstraintsMet(work.getWorkInfosForUniqueWork("SYNC-ALL-ONETIME").get().get(0).getId());
    idleUntil(() -> a.componentApplication().database().getOpenHelper().getWritableDatabase().compileStatement("SELECT dateSync FROM Event").simpleQueryForLong() > 0);
    assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("SYNC-ALL-PERIODIC").get().get(0).getState());
  }

  @Test
  public void recentSyncIsSkipped() {
    // 7,200,000 ms is two hours ago, inside the 86,400-second (one day) frequency set next, so the
    // last sync counts as recent.
    a.componentApplication().database().getOpenHelper().getWritableDatabase().execSQL("UPDATE Event SET dateSync = ?", new Object[] {System.currentTimeMillis() - 7_200_000});
    a.getSharedPreferences().edit().putString(a.getString(R.string.pref_key_synchronization_all_frequency), "86400").commit();
    server.stop();
    assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(a, SynchronizeAllWorker.class).build().createWork().blockingGet());
  }
}
