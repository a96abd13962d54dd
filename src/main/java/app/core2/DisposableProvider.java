/*
 * Exposes an RxJava CompositeDisposable, so disposables can be gathered and disposed together.
 */
package app.core2;

import io.reactivex.disposables.CompositeDisposable;

public interface DisposableProvider {
    CompositeDisposable getDisposables();
}
