/*
 * Stream helpers for the image loader. They cover quiet closing, chunked copying with a progress
 * callback that can cancel, and reading a stream to its end. copyStream and drainStream share
 * closeQuietly for cleanup style, and copyStream asks shouldAbort whether to stop.
 */
package app.imaging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    /**
     * Any Exception from close is swallowed, and a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {

        try {

            if (closeable != null) {

                closeable.close();
            }

        } catch (Exception e) { /* ignore */}
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyCallback callback, int bufferSize) throws IOException {

        byte[] bytes = new byte[bufferSize];
        int count;

        // available() gives only an estimate of the total. The fallback of 512000 bytes serves as
        // the denominator for progress reported to the callback.
        int maxBytes = is.available();
        if (maxBytes <= 0) {
            maxBytes = 512000;  // available() not supported
        }

        int cumulativeSize = 0;

        // The callback is asked once before any bytes are read, with 0 copied.
        if (shouldAbort(callback, cumulativeSize, maxBytes)) {

            return false;
        }

        while ((count = is.read(bytes, 0, bufferSize)) != -1) {

            os.write(bytes, 0, count);

            cumulativeSize += count;

            if (shouldAbort(callback, cumulativeSize, maxBytes)) {

                // On abort the output is neither flushed nor closed. Closing either stream is left
                // to the caller in both outcomes.
                return false;
            }
        }

        os.flush();

        return true;
    }

    public static void drainStream(InputStream inputStream) {

        // Reads and discards everything left in the stream. A read error ends the loop quietly,
        // and the finally block closes the stream in every case.
        final byte[] byteBuffer = new byte[32768];

        try {

            while (true) {

                final int readCount = inputStream.read(byteBuffer, 0, 32768);

                if (readCount == -1) {

                    break;
                }
            }

        } catch (IOException e) {

        } finally {

            closeQuietly(inputStream);
        }
    }

    private static boolean shouldAbort(CopyCallback callback, int cumulativeSize, int maxBytes) {

        if (callback != null) {

            if (!callback.shouldContinue(cumulativeSize, maxBytes)) {

                // A stop request is honoured only below 75% progress. With maxBytes 1000 and 800
                // bytes copied, that is 80%, so copying continues anyway.
                int percentFilled = (cumulativeSize * 100) / maxBytes;

                if (percentFilled < 75) { // more than 1/4 is missing
                    return true;
                }
            }
        }

        return false;
    }

    public interface CopyCallback {

        boolean shouldContinue(int cumulativeSize, int maxBytes);
    }
}
