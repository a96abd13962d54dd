package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream
{

    public SkippingInputStream(InputStream in)
    {
        super(in);
    }

    // Keeps skipping until n bytes are skipped or the stream ends; reads a single byte when skip makes no progress
    @Override public long skip(long n) throws IOException
    {
        // When n is zero or negative, the loop is skipped and 0 is returned without touching the
        // stream.
        long totalSkipped = 0;

        while (totalSkipped < n)
        {
            long skippedNow = in.skip(n - totalSkipped);

            if (skippedNow == 0L)
            {
                // Reading one byte forces progress. A negative result means the stream has ended,
                // and the count so far is returned.
                if (read() < 0)
                    break;

                skippedNow = 1L;
            }

            totalSkipped += skippedNow;
        }

        return totalSkipped;
    }
}
