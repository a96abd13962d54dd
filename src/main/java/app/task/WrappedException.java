/*
 * Unchecked exception that passes a message and an underlying cause to RuntimeException.
 */
package app.task;

public class WrappedException extends RuntimeException {
    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
