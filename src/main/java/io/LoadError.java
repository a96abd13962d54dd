/*
 * Immutable pair describing a failed load: a category from the nested ErrorType enum and the
 * Throwable behind it, both returned exactly as given, null included.
 */
package io;

public class LoadError
{
    public enum ErrorType
    {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final ErrorType type;
    private final Throwable cause;

    public LoadError(ErrorType type, Throwable cause)
    {
        this.type = type;
        this.cause = cause;
    }

    public Throwable getCause()
    {
        return cause;
    }

    public ErrorType getType()
    {
        return type;
    }

}
