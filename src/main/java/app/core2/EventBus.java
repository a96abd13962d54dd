package app.core2;

import reactive.EventSubject;

import R3.a_2;
import R3.b_2;
import functions.EventConsumer;
import functions.EventPredicate;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static bus. Subscriptions are grouped by an owner object, so one unsubscribe call
 * disposes everything that owner registered.
 */
public abstract class EventBus {
    public static final String TAG = "B";
    private static EventSubject subject;
    private static Map<Object, a_2> disposables = new HashMap<>();

    private static EventSubject getSubject() {
        if (subject == null) {
            subject = EventSubject.create();
            subject.subscribeOn(Q3.a_2.a());
        }
        return subject;
    }

    private static a_2 getOrCreateDisposable(Object object) {
        a_2 compositeDisposable = disposables.get(object);
        if (compositeDisposable != null) {
            return compositeDisposable;
        }
        a_2 compositeDisposable2 = new a_2();
        disposables.put(object, compositeDisposable2);
        return compositeDisposable2;
    }

    public static void post(Object obj) {
        // With no observers the event is dropped, not buffered, so events posted before any
        // subscribe are lost.
        if (getSubject().hasObservers()) {
            getSubject().onNext(obj);
        }
    }

    public static b_2 subscribe2(Object object, final Class cls, EventConsumer consumer) {
        // Null events and events of other types are filtered out first, so the cast cannot fail.
        b_2 disposable = getSubject().filter(new EventPredicate() {
            @Override
            public boolean test(Object obj) {
                return obj != null;
            }
        }).filter(new EventPredicate() {
            @Override
            public boolean test(Object obj) {
                return cls.isInstance(obj);
            }
        }).cast(cls).subscribe(consumer);
        // Owners are HashMap keys, so unsubscribe must receive an equal owner object.
        getOrCreateDisposable(object).a(disposable);
        return disposable;
    }

    public static void unsubscribe(Object object) {
        // An unknown owner only produces the log line.
        a_2 remove = disposables.remove(object);
        if (remove != null) {
            remove.dispose();
        }
        String str = TAG;
        Logger.debug(str, "Total subscriptions left: " + disposables.size());
    }
}
