/*
 * One owner is subscribed to two event types, one through subscribe and one through register. The
 * test posts one event of each type and checks that each list got only its own. It then
 * unregisters the owner and checks that further posts reach neither list.
 */
package app.core2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bus hands a posted event to the subscribers of its type, and stops after unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void deliversByTypeUntilUnsubscribed() {
        Object owner = new Object();
        List<Object> events = new ArrayList<>();
        List<Object> strings = new ArrayList<>();
        EventBus.subscribe(owner, AppEvent.class, events::add);
        EventBus.register(owner, String.class, strings::add);

        EventBus.post(AppEvent.USER_UPDATED.withValue(7));
        EventBus.post("text");

        assertEquals(1, events.size());
        assertEquals(AppEvent.USER_UPDATED, events.get(0));
        assertEquals(7, ((AppEvent) events.get(0)).getData());
        assertEquals(1, strings.size());

        // A single unregister by owner drops both subscriptions, whichever method added them.
        EventBus.unregister(owner);
        EventBus.post(AppEvent.HINTS_EARNED);
        EventBus.post("more");

        assertEquals(1, events.size());
        assertEquals(1, strings.size());
    }
}
