/*
 * Base for offers that reward installing another app. The action opens the store page for the
 * target package, and the offer counts as completed once that package is found installed; the
 * reward is the app-download hints amount from ConfigManager.
 */
package offers;

import app.core2.AppUtils;

import android.content.Context;
import android.content.pm.PackageManager;

import app.config.AppConfig;
import app.context.DrawableIds;

import com.telvevel.logocore.models.config.ConfigManager;

public abstract class AppInstallOffer extends Offer {

	protected String packageName;

	public AppInstallOffer(OffersManager manager, int id, int type, String title, String packageName) {
		this(manager, id, type, DrawableIds.ic_app_install, title, packageName);
	}

	public AppInstallOffer(OffersManager manager, int id, int type, int category, String title, String packageName) {
		super(manager, id, type, category, title, ConfigManager.getInstance().getAppDownloadHintsAmount());
		this.packageName = packageName;
	}
	
	@Override public boolean isCompleted() {
		if (super.isCompleted()) {
			return true;
		} else {
			// With no completion flag stored yet, checks the device. A found package is persisted
			// through markCompleted, which also recounts and notifies claim listeners, so later
			// calls return from the stored flag.
			if (isPackageInstalled(manager.getActivity(), packageName)) {
				markCompleted();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isActionable() {
		// Hidden when the download option is off, when the base rule hides it, or when the target
		// is this app's own package.
		return ConfigManager.getInstance().isDownloadAppEarnOptionEnabled() && super.isActionable() && !packageName.equals(AppConfig.getInstance().getPackageName());
	}

	@Override
	public void performAction() {
		final String refTag = "referrer=utm_source%3Dearn_hints%26utm_medium%3D" + manager.getActivity().getPackageName();
		AppUtils.openMarketTarget(manager.getActivity(), packageName, refTag);
	}
	
	public String getPackageName2() {
		return packageName;
	}
	
	public boolean isPackageInstalled(Context ctx, String package1) {
        boolean ret = false;
        // A null context or a NameNotFoundException from the lookup leaves the result false.
        if (ctx != null) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
				packageManager.getPackageInfo(package1, PackageManager.GET_META_DATA);
				ret = true;
            } catch (PackageManager.NameNotFoundException e) {
			}
        }
        return ret;

    }
}
