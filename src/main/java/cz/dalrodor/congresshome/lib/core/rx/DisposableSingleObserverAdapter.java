package cz.dalrodor.congresshome.lib.core.rx;

import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;

/** A disposable single observer whose callbacks do nothing but log an error. */
public class DisposableSingleObserverAdapter<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(getClass().getSimpleName(), "single failed", e);
    }
}
