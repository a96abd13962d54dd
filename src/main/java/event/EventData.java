/*
 * Package-private immutable Event. The constructor rejects a null payload or priority but accepts
 * a null code, so equals and hashCode handle the code null-aware.
 */
package event;

final class EventData extends Event {

	private final Integer code;

	private final Object payload;

	private final Priority priority;

	EventData(Integer code, Object payload, Priority priority) {
		this.code = code;
		if (payload == null) {
			throw new NullPointerException("Null payload");
		}
		this.payload = payload;
		if (priority == null) {
			throw new NullPointerException("Null priority");
		}
		this.priority = priority;
	}

	@Override
	public Integer getCode() {
		return this.code;
	}

	@Override
	public Object getPayload() {
		return this.payload;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Compares against any Event through its getters, not only EventData, so another Event
		// subtype with the same code, payload and priority counts as equal.
		if (o instanceof Event) {
			Event that = (Event) o;
			return (this.code == null ? that.getCode() == null : this.code.equals(that.getCode()))
					&& this.payload.equals(that.getPayload())
					&& this.priority.equals(that.getPriority());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds code, payload and priority in that order, multiplying by 1000003 before each XOR;
		// a null code contributes 0.
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= (code == null) ? 0 : code.hashCode();
		h$ *= 1000003;
		h$ ^= payload.hashCode();
		h$ *= 1000003;
		h$ ^= priority.hashCode();
		return h$;
	}

	@Override
	public String toString() {
		return "Event{"
				+ "code=" + code + ", "
				+ "payload=" + payload + ", "
				+ "priority=" + priority
				+ "}";
	}

}
