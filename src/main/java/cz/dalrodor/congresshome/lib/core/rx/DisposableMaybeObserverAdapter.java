package cz.dalrodor.congresshome.lib.core.rx;

import android.util.Log;

import io.reactivex.observers.DisposableMaybeObserver;

/** A disposable maybe observer whose callbacks do nothing but log an error. */
public class DisposableMaybeObserverAdapter<T> extends DisposableMaybeObserver<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(getClass().getSimpleName(), "maybe failed", e);
    }

    @Override
    public void onComplete() {
    }
}
