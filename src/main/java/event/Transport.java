/*
 * Sends an Event, optionally together with a FailureCallback.
 */
package event;

public interface Transport {

    void send(Event event);

    void sendWithCallback(Event event, FailureCallback callback);
    
}
