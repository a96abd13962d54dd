/*
 * Exposes layout and appearance switches through Strings. init copies one integer and nine
 * booleans, each looked up by resource name, into public static fields, so those hold the values
 * from the last init call. The accessor methods instead look their values up on every call through
 * LayoutFlags and AltResourceIds, so they reflect the resources at call time rather than the
 * copied fields.
 */
package com.telvevel.logocore.models;

import app.core2.Strings;

import android.content.Context;

import app.context.LayoutFlags;
import app.context.AltResourceIds;

/* Flags for view layouts and appearance, read from the app resources */
public class LayoutConfig {
    private static final String TAG = "LayoutConfig";

    /**
     * Values the packTypesView resource is compared against; any other value makes all three
     * isPackTypesView checks false.
     */
    public static final int PACK_TYPES_VIEW_LIST = 1;
    public static final int PACK_TYPES_VIEW_GRID = 2;
    public static final int PACK_TYPES_VIEW_LINEAR_LAYOUT = 3;

    /**
     * Filled by init from the "shop_iap_view" integer resource; holds 0 until init runs.
     */
    public static int iap_view;
    public static boolean layout_header_background_image_enabled;
    public static boolean pack_types_colors_enabled;
    public static boolean logo_category_ribbon_enabled;
    public static boolean main_screen_image_background;
    /**
     * These static fields are set when Game.init calls LayoutConfig.init; before that every
     * boolean here is false.
     */
    public static boolean leaderboard_scrim_enabled;
    public static int logos_item_min_height;
    public static boolean logo_image_background_smart_fill;
    public static boolean player_image_rounded;
    public static boolean shop_earn_item_divider_enabled;
    public static boolean pack_types_expanded_item_with_horizontal_progressbar;
    public static boolean packs_item_default_with_progressbar;

    public static void init(Context context) {
        // Each value is found by name and type through Strings.getIdentifier, so these strings
        // must match the resource names, and the compiler does not check them.
        iap_view = Strings.getResources().getInteger(Strings.getIdentifier("shop_iap_view", "integer"));
        // Reads the "header_background_image_enabled" resource, so here the field name and the
        // resource name differ.
        layout_header_background_image_enabled = Strings.getResources().getBoolean(Strings.getIdentifier("header_background_image_enabled", "bool"));
        pack_types_colors_enabled = Strings.getResources().getBoolean(Strings.getIdentifier("pack_types_colors_enabled", "bool"));
        logo_category_ribbon_enabled = Strings.getResources().getBoolean(Strings.getIdentifier("logo_category_ribbon_enabled", "bool"));
        leaderboard_scrim_enabled = Strings.getResources().getBoolean(Strings.getIdentifier("leaderboard_scrim_enabled", "bool"));
        logo_image_background_smart_fill = Strings.getResources().getBoolean(Strings.getIdentifier("logo_image_background_smart_fill", "bool"));
        player_image_rounded = Strings.getResources().getBoolean(Strings.getIdentifier("player_image_rounded", "bool"));
        shop_earn_item_divider_enabled = Strings.getResources().getBoolean(Strings.getIdentifier("shop_earn_item_divider_enabled", "bool"));
        pack_types_expanded_item_with_horizontal_progressbar = Strings.getResources().getBoolean(Strings.getIdentifier("pack_types_expanded_item_with_horizontal_progressbar", "bool"));
        packs_item_default_with_progressbar = Strings.getResources().getBoolean(Strings.getIdentifier("packs_item_default_with_progressbar", "bool"));
    }


    /**
     * Reads the flag on each call through Strings.isEnabled, not from
     * packs_item_default_with_progressbar as set in init.
     */
    public static boolean isPacksItemDefaultWithProgressbar() {
        return Strings.isEnabled(LayoutFlags.packsItemDefaultWithProgressbar);
    }

    public static boolean isPackTypesViewList() {
        // The resource is read as a float and compared with the int constant, e.g. 2.0 equals
        // PACK_TYPES_VIEW_GRID, while 2.5 matches none of the three views.
        return Strings.getFloat(AltResourceIds.packTypesView) == PACK_TYPES_VIEW_LIST;
    }

    public static boolean isPackTypesViewGrid() {
        return Strings.getFloat(AltResourceIds.packTypesView) == PACK_TYPES_VIEW_GRID;
    }

    public static boolean isPackTypesViewLinearLayout() {
        return Strings.getFloat(AltResourceIds.packTypesView) == PACK_TYPES_VIEW_LINEAR_LAYOUT;
    }

    public static boolean isDialogHintsEarnedWithImage() {
        return Strings.isEnabled(LayoutFlags.dialogHintsEarnedWithImage);
    }

    public static boolean isDialogNoHintsWithImage() {
        return Strings.isEnabled(LayoutFlags.dialogNoHintsWithImage);
    }

    public static boolean isDialogWatchVideoWithImage() {
        return Strings.isEnabled(LayoutFlags.dialogWatchVideoWithImage);
    }

    public static boolean isEarnHintsSubHeaderEnabled() {
        return Strings.isEnabled(LayoutFlags.earnHintsSubHeaderEnabled);
    }

    public static boolean isMainStatsIconEnabled() {
        return Strings.isEnabled(LayoutFlags.mainStatsIcon);
    }

    /**
     * Like the packs accessor, this reads LayoutFlags at call time rather than the field filled in
     * init.
     */
    public static boolean isPackTypesExpandedItemWithHorizontalProgressbar() {
        return Strings.isEnabled(LayoutFlags.packTypesExpandedItemWithHorizontalProgressbar);
    }


    public static boolean isSubheaderScrollable() {
        return Strings.isEnabled(LayoutFlags.subheaderScrollable);
    }

    public static boolean hasBadgeSupport() {
        return Strings.isEnabled(LayoutFlags.badgeSupport);
    }

    public static boolean hasMainWrapperBackgroundImage() {
        return Strings.isEnabled(LayoutFlags.mainWrapperBackgroundImage);
    }

    public static boolean hasPackSubheaderIcon() {
        return Strings.isEnabled(LayoutFlags.packSubheaderIcon);
    }
}
