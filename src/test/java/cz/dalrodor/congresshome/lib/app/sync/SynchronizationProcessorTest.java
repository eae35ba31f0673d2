/*
 * Runs two synchronizations against the test data and checks that the second one refreshes the
 * event's sync date, keeps the favourite on item 301 and the note on item 305, and stores a loader
 * total equal to the rows actually saved. The row check builds its count query from the SQLite
 * schema, so tables added later are counted without changing the test.
 */
package cz.dalrodor.congresshome.lib.app.sync;

import static org.junit.Assert.*;

import cz.dalrodor.congresshome.lib.app.*;
import org.junit.Test;

/** A resync keeps favourites and notes and counts the stored rows. */
public class SynchronizationProcessorTest extends AppTestSupport {

  @Test
  public void resyncKeepsUserDataAndCountsRows() {
    syncNow();
    BaseApplication.componentApplication().repositoryProgrammeItem().updateFavorite(301L, true).blockingAwait();
    BaseApplication.componentApplication().repositoryProgrammeItem().updateNote(305L, "mine").blockingAwait();
    // The time is taken before the second sync, so a sync date at or after it must come from that
    // sync and not the first.
    long before = System.currentTimeMillis();
    syncNow();

    assertTrue(BaseApplication.componentApplication().repositoryEvent().load("congress").blockingGet().dateSync.getTime() >= before);
    assertTrue(BaseApplication.componentApplication().repositoryProgrammeItem().load(301L).blockingGet().favorite);
    assertEquals("mine", BaseApplication.componentApplication().repositoryProgrammeItem().load(305L).blockingGet().note);
    // Builds a sum with one count subquery per table whose name starts with an uppercase letter,
    // except Event. For tables A and B it yields "(SELECT COUNT(*) FROM A)+(SELECT COUNT(*) FROM
    // B)". GLOB is case-sensitive, so lowercase tables such as sqlite_sequence are left out.
    String rows = q("SELECT group_concat('(SELECT COUNT(*) FROM ' || name || ')', '+') FROM sqlite_master WHERE name GLOB '[A-Z]*' AND name != 'Event'");
    assertEquals(q("SELECT " + rows), q("SELECT loaderTotalCount FROM Event"));
  }

  /**
   * Runs a query that returns a single value and hands back its first column as a string, so the
   * two counts are compared as text. The SQLite statement throws if the query returns no row.
   */
  private static String q(String sql) {
    return BaseApplication.componentApplication().database().getOpenHelper().getReadableDatabase().compileStatement(sql).simpleQueryForString();
  }
}
