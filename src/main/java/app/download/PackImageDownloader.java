/*
 * Fetches one image asynchronously with the shared OkHttp client, writes it to a local path
 * derived from its URL, and reports the outcome through DownloadCallback as a success flag plus a
 * numeric error code. The request tag also serves as the pack id in crash reports and as the key
 * cancelByTag uses to cancel matching running and queued calls. clearConnections cancels every
 * call on the shared client. Cancellations and socket timeouts are only logged; every other
 * failure is also recorded with CrashReporter, together with the URL and pack id.
 */
package app.download;

import app.auth.SharedHttpClient;
import app.core.FileUtils;
import app.core2.CrashReporter;
import app.core2.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okio.BufferedSink;
import okio.Okio;

public abstract class PackImageDownloader {

    protected static void downloadImage(String url, Object tag, final DownloadCallback callback) {
        // The tag is turned into text for report data; a null tag becomes the string "null".
        final String packId = "" + tag;
        OkHttpClient client = SharedHttpClient.getClient();
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("PackDownloader.ImageDownloader", "Image Downloading Error: " + e.getMessage() + "| " + e.getClass() + " | Cause: " + e.getCause() + " | isCancelled: " + call.isCanceled());

                // 505 means the call was cancelled, for example through cancelByTag or
                // clearConnections. 502 means a socket timeout, and 501 covers any other I/O
                // failure. Only the 501 case reaches CrashReporter.
                if (call.isCanceled()) {
                    callback.onComplete(false, 505);
                } else if (e instanceof SocketTimeoutException) {
                    callback.onComplete(false, 502);
                } else {
                    reportDownloadError(e, packId, url);
                    callback.onComplete(false, 501);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        String message = "Image download failed. Missing body!";
                        reportFailure(message, packId, url);
                        // Each failing branch closes the response itself before calling back,
                        // releasing the connection without reading the body.
                        response.close();
                        callback.onComplete(false, 501);
                        return;
                    }

                    MediaType contentType = body.contentType();
                    // A missing content type is accepted; only a declared non-image type such as
                    // text/html fails, with code 503.
                    if (contentType != null && !contentType.type().equals("image")) {
                        String message = "Image download failed. Invalid mime type: " + contentType;
                        reportFailure(message, packId, url);
                        response.close();
                        callback.onComplete(false, 503);
                        return;
                    }

                    try {
                        saveImage(url, body);
                        callback.onComplete(true, 0);
                    } catch (IOException e) {
                        long availableBytes = FileUtils.getFreeStorageBytes();
                        // Less than 25 MB free counts as low space
                        boolean isLowSpace = availableBytes < 26214400L;
                        // The low-space flag goes into the crash report data as is_low_space.
                        reportLowSpaceError(e, packId, url, isLowSpace);
                        Logger.errorWithThrowable("PackDownloader.ImageDownloader", "Save Image failed", e);
                        // Low space maps to 504 and any other write failure to 506, letting
                        // callers tell a full disk from other save errors.
                        if (availableBytes < 26214400L) {
                            callback.onComplete(false, 504);
                        } else {
                            callback.onComplete(false, 506);
                        }
                    }
                } else {
                    // Any non-success status, 404 included, ends with code 503; the two branches
                    // differ only in the reported message.
                    int code = response.code();
                    if (code == 404) {
                        String message = "Image download failed. Image not found!";
                        reportFailure(message, packId, url);
                    } else {
                        String message = "Image download failed. HTTP Error (Code: " + code + ")";
                        reportFailure(message, packId, url);
                    }
                    response.close();
                    callback.onComplete(false, 503);
                }
            }
        });
    }

    /**
     * Logs the message when it is present, then records the exception together with the extra
     * key/value data.
     */
    private static void reportException(Exception ex, CrashReporter.ReportData extraData) {
        String message = ex.getMessage();
        if (message != null) {
            Logger.error("PackDownloader.ImageDownloader", ex.getMessage());
        }
        CrashReporter.recordError(ex, extraData);
    }

    private static void reportDownloadError(Exception ex, final String packId, final String url) {
        // Fills the report data through an instance initializer on an anonymous ReportData
        // subclass.
        reportException(ex, new CrashReporter.ReportData() {
            {
                put("image_url", url);
                put("pack_id", packId);
            }
        });
    }

    private static void reportLowSpaceError(Exception ex, final String packId, final String url, final boolean lowSpace) {
        reportException(ex, new CrashReporter.ReportData() {
            {
                put("image_url", url);
                put("pack_id", packId);
                put("is_low_space", lowSpace);
            }
        });
    }

    private static void reportFailure(String message, String packId, String url) {
        // Wraps a plain message in a new Exception so failures that are not exceptions take the
        // same crash-report path, with this call's stack.
        reportDownloadError(new Exception(message), packId, url);
    }

    private static void saveImage(String url, ResponseBody body) throws IOException {
        String savePath = FileUtils.toLocalImagePath(url);
        String saveDirectory = FileUtils.getParentPath(savePath);

        // Holding the PackDownloader class lock keeps concurrent callbacks from interleaving the
        // isDirectory check and makeDirs for the same directory.
        synchronized (PackDownloader.class) {
            if (!FileUtils.isDirectory(saveDirectory) && !FileUtils.makeDirs(saveDirectory)) {
                throw new IOException("Image save directory could not be created: " + saveDirectory);
            }
        }
        // Write to a temporary file first, then move it into place
        File saveFile = new File(savePath);
        // The temp name is the target path plus .tmp, so savePath only ever holds a fully written
        // image. A leftover .tmp file from an earlier attempt is overwritten.
        File tempFile = new File(savePath + ".tmp");
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(tempFile));
        bufferedSink.writeAll(body.source());
        bufferedSink.close();

        // renameTo signals failure by returning false rather than throwing, so that case becomes
        // an IOException, which the caller maps to 504 or 506.
        boolean deleted = tempFile.renameTo(saveFile);
        if (!deleted) {
            throw new IOException("Image file could not be moved to destination: " + saveFile);
        }
    }

    /**
     * Cancels every queued and running call on the shared client, not only those with one tag;
     * image downloads cancelled this way normally end in onFailure with 505.
     */
    protected static void clearConnections() {
        OkHttpClient client = SharedHttpClient.getClient();
        client.dispatcher().cancelAll();
    }

    /**
     * Matches tags with equals, checking running calls first and then queued ones; a call with a
     * null tag is never matched.
     */
    protected static void cancelByTag(Object tag) {
        OkHttpClient client = SharedHttpClient.getClient();
        for (Call call : client.dispatcher().runningCalls()) {
            Object callTag = call.request().tag();
            if (callTag != null && callTag.equals(tag)) {
                call.cancel();
            }
        }

        for (Call call : client.dispatcher().queuedCalls()) {
            Object callTag = call.request().tag();
            if (callTag != null && callTag.equals(tag)) {
                call.cancel();
            }
        }
    }

    public interface DownloadCallback {
        void onComplete(boolean success, int errorCode);
    }
}
