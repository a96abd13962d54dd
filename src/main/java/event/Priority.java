/*
 * Priority levels for an Event; Event's two factories use DEFAULT and HIGHEST.
 */
package event;

public enum Priority {
	DEFAULT, VERY_LOW, HIGHEST
}
