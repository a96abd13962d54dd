/*
 * Reward-style dialog announcing a level. The level number from the arguments replaces "[level]"
 * in the title message and is also shown alone as the subtitle, whose background image loads
 * asynchronously. The icon is hidden. The views come from RewardHintDialog's onCreateView, so
 * super must run first.
 */
package app.dialogs;

import app.core2.Strings;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LevelDialog extends RewardHintDialog {
    /**
     * Stays -1 until onCreateView reads the argument.
     */
    public int level = -1;

    public static LevelDialog newInstance(int level) {
        Bundle b = new Bundle();
        b.putInt("level", level);
        LevelDialog dlg = new LevelDialog();
        dlg.setArguments(b);

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        level = getArguments().getInt("level");

        // setText with a resource id shows that string resource directly, not through
        // Strings.getString as the title does.
        headerView.setText(app.context.SecondaryResourceIds.levelHeader);
        String txt = app.core2.Strings.getString(app.context.SecondaryResourceIds.levelMessage);
        titleView.setText(txt.replace("[level]", ""+ level));
        subtitleView.setText(""+ level);
        subtitleView.setVisibility(View.VISIBLE);

        iconView.setVisibility(View.GONE);

        app.core2.AppUtils.loadResourceImageAsync(app.context.DrawableIds.levelBackground, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Drops the bitmap if the fragment has lost its activity by the time loading
                // finishes.
                if (getActivity() == null)
                    return;

                app.core2.AppUtils.setBackgroundBitmap(subtitleView, loadedImage);
            }
        });

        return rootView;
    }
}
