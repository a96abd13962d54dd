package app.core2;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer that does nothing with the items and the completion and logs errors instead of
 * rethrowing them; callers override only what they need.
 */
public class StatsSubscriber<T> extends DisposableObserver<T> {

    private static final String TAG = "StatsSubscriber";

    @Override
    public void onNext(T t) {
    }

    /**
     * Errors end the stream after this log line. A subclass that overrides this without calling
     * super logs nothing.
     */
    @Override
    public void onError(Throwable e) {
        Logger.errorWithThrowable(TAG, "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
