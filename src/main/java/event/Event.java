/*
 * Abstract event carrying an optional code, a payload and a priority; both factories build an
 * EventData with a null code.
 */
package event;

public abstract class Event {

	public static Event withDefaultPriority(Object payload) {
		return new EventData(null, payload, Priority.DEFAULT);
	}

	public static Event withHighestPriority(Object payload) {
		return new EventData(null, payload, Priority.HIGHEST);
	}

	public abstract Integer getCode();

	public abstract Object getPayload();

	public abstract Priority getPriority();

}
