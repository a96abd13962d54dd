/*
 * Announces a newly unlocked pack using the RewardHintDialog layout. newInstance stores the pack
 * and, through putHintArguments, the configured pack-unlock hint amount along with two placement
 * names for the reward and its fallback. onCreateView shows the pack's promotion name and large
 * image.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class PackUnlockDialog extends RewardHintDialog {

    public static String dialogTag = PackCompleteDialog.class.getSimpleName();

    private Pack pack;

    public static PackUnlockDialog newInstance(Pack pack) {
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);

        // The amount is read from ConfigManager when the dialog is created, so a later config
        // change does not affect a dialog that already exists.
        RewardHintDialog.putHintArguments(args,ConfigManager.getInstance().getPackUnlockHintsAmount(),false,"pack_unlock","pack_unlock_fallback");

        PackUnlockDialog fragment = new PackUnlockDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, since it creates the views filled below.
        super.onCreateView(inflater, container, savedInstanceState);

        pack = (Pack) getArguments().getSerializable("pack");

        headerView.setText(getResources().getString(SecondaryResourceIds.stringIdN4)
                .replace("[pack_object]", getResources().getString(SecondaryResourceIds.stringIdL4)));
        titleView.setText(Strings.getString(SecondaryResourceIds.stringIdM4).replace("[pack_name]", pack.getPromotionName()));
        subtitleView.setVisibility(View.GONE);

        iconView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(pack.getLargeImageUrl(), iconView);
        return rootView;
    }
}
