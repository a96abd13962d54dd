package app.core2;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.context.AppContext;

/**
 * Static access to the app's resources through the application context, for code that has no
 * Context of its own (models, adapters, managers).
 */
public final class Strings {

    private Strings() {
    }

    public static Resources getResources() {
        // These are application-level resources: no activity theme or activity-specific
        // configuration applies to them.
        return AppContext.getContext().getResources();
    }

    public static Resources resources() {
        return getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String get(int resId) {
        return getString(resId);
    }

    /** The colour value, without a theme. */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContext.getContext(), colorRes);
    }

    /** The dimension in pixels. */
    public static float getDimension(int dimenRes) {
        return getResources().getDimension(dimenRes);
    }

    public static float getDimen(int dimenRes) {
        return getDimension(dimenRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(AppContext.getContext(), drawableRes);
    }

    public static int getInteger(int intRes) {
        return getResources().getInteger(intRes);
    }

    public static boolean getBoolean(int boolRes) {
        return getResources().getBoolean(boolRes);
    }

    public static boolean isEnabled(int boolRes) {
        return getBoolean(boolRes);
    }

    /** The value of a float resource ({@code <item format="float">}); an integer one reads as its value. */
    public static float getFloat(int res) {
        TypedValue value = new TypedValue();
        // The true argument resolves references, so an alias to another resource yields the
        // target's value.
        getResources().getValue(res, value, true);
        // For an integer resource, data holds the int itself, so an integer of 3 reads as 3.0f.
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : value.data;
    }

    /** The caller recycles the array. */
    public static TypedArray getTypedArray(int arrayRes) {
        return getResources().obtainTypedArray(arrayRes);
    }

    /** The id of the named resource of the app's package; 0 when there is none. */
    public static int getResourceId(String name, String type) {
        // This is a run-time lookup by name, slower than a compiled R id. The type is the resource
        // kind, for example "drawable" or "string".
        return getResources().getIdentifier(name, type, AppContext.getContext().getPackageName());
    }

    public static int getIdentifier(String name, String type) {
        return getResourceId(name, type);
    }

    public static String getResourceName(int resId) {
        // Throws Resources.NotFoundException for an unknown id. The name has the
        // package:type/entry form.
        return getResources().getResourceName(resId);
    }
}
