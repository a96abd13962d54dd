/*
 * Presents a pack type's badge as an ActionDialogFragment. The PackType travels in the arguments
 * under packTypeKey, and its badge image is loaded into the extra layout. The button runs the base
 * action and then asks AchievementDialogs to show the next dialog.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvevel.logocore.models.types.PackType;

import app.context.PrimaryResourceIds;
import app.context.R;
import app.context.SecondaryResourceIds;
import app.core2.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PackTypeBadgeDialog extends ActionDialogFragment {

    /**
     * The Bundle key shared by newInstance and onCreateView.
     */
    public static String packTypeKey = "packType";

    public static PackTypeBadgeDialog newInstance(PackType packType) {
        PackTypeBadgeDialog fragment = new PackTypeBadgeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(packTypeKey, packType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getButtonText() {
        return Strings.getString(SecondaryResourceIds.stringIdY4).replace("[type_badge_object_plural]", Strings.getString(SecondaryResourceIds.stringIdT5));
    }

    @Override
    public int getExtraLayoutRes() {
        return PrimaryResourceIds.layoutK;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.stringIdX4).replace("[type_badge_object]", Strings.getString(SecondaryResourceIds.stringIdR5));
    }

    /**
     * super runs first; then the next achievement dialog is requested on the same fragment
     * manager.
     */
    @Override
    public void onButtonClicked() {
        super.onButtonClicked();
        AchievementDialogs.showNextDialog(getFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        PackType packType = (PackType)getArguments().getSerializable(packTypeKey);
        // Either the base view or the pack type may be null; then no image is loaded and the view
        // is returned unchanged.
        if (packType != null && v != null) {
            ImageView iconView = v.findViewById(R.id.loww);
            ImageLoader.getInstance().displayImage(packType.getBadgeImageUrl(), iconView);
        }
        return v;
    }
}
