/*
 * Callback with no arguments, invoked once some operation has finished.
 */
package app.core2;

public interface CompletionListener {

    void onComplete();
}
