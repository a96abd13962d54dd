/*
 * Creates a fresh GetTopicsRequest.Builder from the Android ad services Topics API on each call.
 */
package app.topics;

import android.adservices.topics.GetTopicsRequest;

public abstract class TopicsRequests {
    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }
}
