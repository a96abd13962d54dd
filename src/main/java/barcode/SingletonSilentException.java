package barcode;

public final class SingletonSilentException extends SilentException {
    /**
     * One shared instance, so throwing it allocates nothing new.
     */
    private static final SingletonSilentException instance;

    static {
        SingletonSilentException singletonSilentException = new SingletonSilentException();
        instance = singletonSilentException;
        // The shared instance gets a fixed empty trace, because none is captured when it is
        // constructed.
        singletonSilentException.setStackTrace(SilentException.EMPTY_STACK_TRACE);
    }

    private SingletonSilentException() {
    }

    // Under tests a fresh instance is returned instead of the shared one.
    public static SingletonSilentException getInstance() {
        return SilentException.testMode ? new SingletonSilentException() : instance;
    }
}
