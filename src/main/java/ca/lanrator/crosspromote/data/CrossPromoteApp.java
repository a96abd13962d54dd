/*
 * Holds one promoted app's package, display name, description, icon URL and sort weight, plus a
 * cached installed flag. The flag starts false and changes only when checkInstalled is called with
 * a Context, so isInstalled reports the last check rather than live state. The natural ordering
 * compares the order weight ascending, which lets Collections.sort arrange lists of these apps.
 */
package ca.lanrator.crosspromote.data;

import android.content.Context;

import java.io.Serializable;

import t0.CrossPromoteUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CrossPromoteApp implements Serializable, Comparable {
    private static final long serialVersionUID = 1L;
    public String packageName;
    public String name;
    public String desc;
    public String iconUrl;
    public double order;
    protected boolean installed;

    public CrossPromoteApp(String packageName, String name, String desc, String iconUrl, double order) {
        this.packageName = packageName;
        this.name = name;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.order = order;
        this.installed = false;
    }

    public void checkInstalled(Context context) {
        installed = CrossPromoteUtils.isAppInstalled(context, this.packageName);
    }

    // Boxing both weights lets Double.compareTo give a total order; for example 1.5 against 2.0
    // returns a negative value, so the lower weight sorts first.
    public int compareByOrder(CrossPromoteApp another) {
        Double o1 = order;
        Double o2 = another.order;

        return o1.compareTo(o2);
    }

    // The argument must be a CrossPromoteApp, since any other type fails with ClassCastException
    // at the cast.
    public int compareTo(Object compare) {
        return compareByOrder((CrossPromoteApp) compare);
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }
}
