/*
 * An Observer that subclasses extend to override only the callbacks they need.
 */
package cz.dalrodor.congresshome.lib.core.rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An observer whose callbacks do nothing but log an error. */
public class ObserverAdapter<T> implements Observer<T> {

    /**
     * The Disposable is dropped here; a subclass that needs to cancel has to keep it itself.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // The tag is the runtime class's simple name, which is empty for an anonymous subclass.
        Log.e(getClass().getSimpleName(), "observable failed", e);
    }

    @Override
    public void onComplete() {
    }
}
