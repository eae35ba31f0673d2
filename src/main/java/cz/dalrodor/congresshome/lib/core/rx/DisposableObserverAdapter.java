package cz.dalrodor.congresshome.lib.core.rx;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

/** A disposable observer whose callbacks do nothing but log an error. */
public class DisposableObserverAdapter<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(getClass().getSimpleName(), "observable failed", e);
    }

    @Override
    public void onComplete() {
    }
}
