/*
 * Wraps an input stream so that available reports a byte count chosen by the caller instead of the
 * wrapped stream's estimate. Every other method, including all three read forms, skip, mark, reset
 * and close, passes straight to the wrapped stream, so position and mark state live entirely in
 * it.
 */
package io;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream
{
    /**
     * Never changes and is not reduced as bytes are read; reads and skips do not consult it.
     */
    private final int limit;
    private final InputStream stream;

    public LimitedInputStream(InputStream stream, int limit)
    {
        this.stream = stream;
        this.limit = limit;
    }

    // Always reports the fixed size given at construction
    @Override
    public int available()
    {
        return limit;
    }

    @Override
    public void close() throws IOException
    {
        stream.close();
    }

    @Override
    public void mark(int readlimit)
    {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported()
    {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException
    {
        return stream.read();
    }

    @Override
    public void reset() throws IOException
    {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
        return stream.skip(byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException
    {
        return stream.read(buffer, offset, byteCount);
    }

}
