/*
 * Callback given to Transport.sendWithCallback; onFailure receives the exception.
 */
package event;

public interface FailureCallback {

    void onFailure(Exception ex);

}
