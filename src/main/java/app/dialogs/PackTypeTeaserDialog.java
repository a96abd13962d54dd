/*
 * Teases a pack type in the RewardHintDialog layout. After super.onCreateView builds the views,
 * the PackType from the arguments supplies the icon and the name in the title, and the header gets
 * a placeholder-filled resource string. Unlike the intro dialog, the base continue button is left
 * unchanged.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.PackType;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class PackTypeTeaserDialog extends RewardHintDialog {

    protected PackType packType;

    public static PackTypeTeaserDialog newInstance(PackType packType) {
        Bundle args = new Bundle();
        args.putSerializable("packType", packType);
        PackTypeTeaserDialog fragment = new PackTypeTeaserDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first, because iconView, headerView and the other views are set up there.
        super.onCreateView(inflater, container, savedInstanceState);

        packType = (PackType) getArguments().getSerializable("packType");
        // A null image URL falls back to a bundled drawable.
        if (packType.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(packType.getImageUrl(), iconView);
        } else {
            iconView.setImageResource(DrawableIds.drawableIdE0);
        }
        headerView.setText(getResources().getString(SecondaryResourceIds.stringIdI4)
                .replace("[pack_type_object]", getResources().getString(SecondaryResourceIds.stringIdC4)));
        // The "" concatenation turns a null name into the text null instead of throwing in
        // replace.
        titleView.setText(Strings.getString(SecondaryResourceIds.stringIdH4)
                .replace("[pack_type_name]", packType.getName() + ""));
        subtitleView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        return rootView;
    }
}
