/*
 * Reuses RewardHintDialog's layout to introduce a pack type. super.onCreateView builds rootView
 * and the header, title, subtitle, icon and continue views, and this subclass fills them from the
 * PackType in its arguments. The continue button is rebound to step the MainActivity back one
 * screen and then close the dialog.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.views.MainActivity;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PackTypeIntroDialog extends RewardHintDialog {


    protected PackType packType;

    public static PackTypeIntroDialog newInstance(PackType packType) {
        Bundle args = new Bundle();
        args.putSerializable("packType", packType);
        PackTypeIntroDialog fragment = new PackTypeIntroDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because it sets up the fields used below; its return value is ignored in
        // favour of rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        packType = (PackType)getArguments().getSerializable("packType");
        // Without an image URL, a bundled drawable is shown instead.
        if(packType.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(packType.getImageUrl(), iconView);
        } else {
            iconView.setImageResource(DrawableIds.drawableIdE0);
        }
        headerView.setText(SecondaryResourceIds.stringIdR0);
        // Replaces both placeholders; the "" concatenation turns a null name into the text null
        // instead of failing in replace.
        titleView.setText(Strings.getString(SecondaryResourceIds.stringIdA4).replace("[pack_type]", packType.getName() + "").replace("[pack_object_plural_lower]",Strings.getString(SecondaryResourceIds.stringIdO4)));
        subtitleView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);

        // Replaces the base click handler, and the host must be a MainActivity, which steps back
        // one screen before the dialog closes.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goBack(1);
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }
}
