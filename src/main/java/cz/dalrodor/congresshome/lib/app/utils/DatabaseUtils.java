/*
 * Loads one Programme, MenuItem or the root Event as a Room Maybe on the io scheduler and passes
 * the value to DatabaseFetchListenerAdapter.onFetch. An empty Maybe completes without any
 * callback, and errors are only logged under TAG.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import android.util.Log;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeRepository;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/** Reads single rows on the io scheduler and hands them to a listener; a missing row calls nothing. */
public class DatabaseUtils {

    public static final String TAG = DatabaseUtils.class.getSimpleName();

    public static void load(ProgrammeRepository repository, Long id, DatabaseFetchListenerAdapter<Programme> listener) {
        fetch(repository.load(id), listener);
    }

    public static void onLoadMenuItem(Long id, DatabaseFetchListenerAdapter<MenuItem> listener) {
        fetch(BaseApplication.componentApplication().repositoryMenuItem().load(id), listener);
    }

    public static void onLoadRootEvent(DatabaseFetchListenerAdapter<Event> listener) {
        fetch(BaseApplication.componentApplication().repositoryEvent().load(BaseApplication.getApplication().getRootEventCode()), listener);
    }

    private static <T> void fetch(Maybe<T> maybe, DatabaseFetchListenerAdapter<T> listener) {
        // No observeOn is applied, so onFetch runs on an io worker thread, and a listener has to
        // move to the main thread before touching views.
        maybe.subscribeOn(Schedulers.io()).subscribe(listener::onFetch, error -> Log.e(TAG, "load failed", error));
    }
}
