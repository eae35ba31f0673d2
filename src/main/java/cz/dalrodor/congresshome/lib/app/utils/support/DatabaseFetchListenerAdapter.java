package cz.dalrodor.congresshome.lib.app.utils.support;

/** Receives an item read from the database (on an io thread). */
public class DatabaseFetchListenerAdapter<T> {

    public void onFetch(T item) {
    }
}
