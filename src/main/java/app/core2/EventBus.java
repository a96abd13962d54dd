/*
 * Process-wide publish/subscribe bus built on one lazily created RxJava PublishSubject. Posting
 * hands an object to current subscribers only; nothing is buffered for later ones. Each
 * subscription filters by class and is stored under an owner key in a CompositeDisposable, so
 * unsubscribe(owner) disposes all of that owner's subscriptions at once.
 */
package app.core2;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.Map;

public abstract class EventBus {
    public static final String TAG = "B";
    private static PublishSubject<Object> subject;
    /**
     * Keyed by the owner's equals/hashCode; each owner stays referenced here until unsubscribe is
     * called with it.
     */
    private static Map<Object, CompositeDisposable> disposables = new HashMap<>();

    private static PublishSubject<Object> getSubject() {
        if (subject == null) {
            subject = PublishSubject.create();
            subject.subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return subject;
    }

    private static CompositeDisposable getOrCreateDisposable(Object object) {
        CompositeDisposable compositeDisposable = disposables.get(object);
        if (compositeDisposable != null) {
            return compositeDisposable;
        }
        CompositeDisposable compositeDisposable2 = new CompositeDisposable();
        disposables.put(object, compositeDisposable2);
        return compositeDisposable2;
    }

    public static void post(Object obj) {
        // PublishSubject does not replay, so an event posted while nobody is subscribed is lost,
        // not delivered later.
        if (getSubject().hasObservers()) {
            getSubject().onNext(obj);
        }
    }

    public static <T> Disposable subscribe2(Object object, final Class<T> cls, Consumer<? super T> consumer) {
        Disposable disposable = getSubject().filter(new Predicate<Object>() {
            @Override
            public boolean test(Object obj) {
                return obj != null;
            }
        }).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object obj) {
                // Keeps instances of cls and its subclasses; for example, subscribing with
                // AppEvent.class receives every AppEvent constant, and Object.class receives every
                // posted object.
                return cls.isInstance(obj);
            }
        }).cast(cls).subscribe(consumer);
        getOrCreateDisposable(object).add(disposable);
        return disposable;
    }

    public static void unsubscribe(Object object) {
        // The entry is removed before disposing, so a later subscribe2 with the same owner gets a
        // fresh CompositeDisposable instead of a disposed one, which would dispose each new
        // addition at once.
        CompositeDisposable remove = disposables.remove(object);
        if (remove != null) {
            remove.dispose();
        }
        Logger.debug(TAG, "Total subscriptions left: " + disposables.size());
    }

    public static final String LOG_TAG = TAG;

    public static <T> Disposable subscribe(Object object, Class<T> cls, Consumer<? super T> consumer) {
        return subscribe2(object, cls, consumer);
    }

    public static <T> Disposable register(Object object, Class<T> cls, Consumer<? super T> consumer) {
        return subscribe2(object, cls, consumer);
    }

    public static void unregister(Object object) {
        unsubscribe(object);
    }
}
