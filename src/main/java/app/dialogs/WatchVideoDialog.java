/*
 * Content dialog that offers a rewarded video, with an optional image decided by the layout
 * config. The generic action button is hidden. The video button inside the stub layout notifies
 * the listener and then dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.LayoutConfig;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class WatchVideoDialog extends ContentDialog {
    public static final String TAG = "C1";
    /**
     * Set through setListener; left null, tapping the video button only dismisses.
     */
    private VideoRewardListener listener = null;

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.layoutWatchVideo;
    }

    @Override
    public int getImageResId() {
        // 0 means the dialog is shown without an image.
        return LayoutConfig.isDialogWatchVideoWithImage() ? DrawableIds.drawableImageWatchVideo : 0;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textWatchVideoTitle);
    }

    @Override
    public boolean showButton() {
        // Hides the generic action button; the video button in the stub layout takes its place.
        return false;
    }

    public interface VideoRewardListener {
        void onWatchVideo();
    }

    public void setListener(VideoRewardListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view and inflates the stub, so the video button can only be found
        // after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        WatchVideoDialog self = this;
        ((TextView) view.findViewById(ResourceIds.watchVideoButton)).setOnClickListener((View v) -> {
            if(self.listener != null) {
                self.listener.onWatchVideo();
            }
            // Runs whether or not a listener was set, and after the listener has been called.
            dismissAllowingStateLoss();
        });
        return view;
    }
}
