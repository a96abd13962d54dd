/*
 * On each broadcast it receives, checks whether a network is available and posts a
 * NETWORK_CONNECTION_CHANGED event carrying the result on the app event bus.
 */
package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.matches.MPPlayFragment;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = MPPlayFragment.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = AppUtils.isNetworkAvailable();
        EventBus.post(AppEvent.NETWORK_CONNECTION_CHANGED.withValue(connected));
    }

}
