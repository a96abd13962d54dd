package barcode;

/**
 * Base for exceptions that never record a stack trace, which keeps creating them cheap.
 */
public abstract class SilentException extends Exception {
    /**
     * Shared zero-length trace that subclasses can install.
     */
    protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];
    // True when running under the Surefire test runner.
    protected static final boolean testMode = System.getProperty("surefire.test.class.path") != null;

    SilentException() {
    }

    // No stack trace is captured.
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
