/*
 * Collects update-prompt settings through chained setters, then showDialog decides whether and how
 * to prompt. It reads the installed versionCode and forces the update when that code is below the
 * minimum or is in the bad-version list. It returns early when the app is current and the update
 * is not forced. Otherwise it uses the stored fragment when a FragmentManager is given and that
 * fragment exists, and a themed AlertDialog in every other case.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.context.StringIds;
import app.context.StyleIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.StoreType;
import t0.CrossPromoteUtils;

public class UpdateDialogBuilder
{
    /**
     * Static, so after one dismissible prompt every builder in the process returns early; forced
     * prompts never set it and can reappear.
     */
    private static boolean dialogShown = false;
    private boolean showNote, forced;
    private int currentVersion;
    private String title, message, note, packageName;
    private int minVersion, latestVersion;
    private UpdateDialogFragment dialog;
    /**
     * Version codes that always force an update; null until setBadVersions parses a list.
     */
    private int[] versions = null;

    /**
     * Expects an object with a "versions" int array. The array is allocated before the loop, so a
     * JSONException at element 2 of 4 leaves entries 2 and 3 as 0; a missing key or null argument
     * keeps any earlier list.
     */
    public UpdateDialogBuilder setBadVersions(JSONObject versions)
    {
        if (versions == null)
            return this;

        try
        {
            JSONArray arr = versions.getJSONArray("versions");
            this.versions = new int[arr.length()];

            for (int x=0; x<arr.length(); ++x)
                this.versions[x] = arr.getInt(x);
        }
        catch (JSONException ignored)
        {}

        return this;
    }

    /**
     * The note is appended only when show is true, the update is not forced and the app is exactly
     * one version behind.
     */
    public UpdateDialogBuilder setChangeLog(String note, boolean show)
    {
        this.showNote = show;
        this.note = note;

        return this;
    }

    public UpdateDialogBuilder setMessage(String message)
    {
        if (message != null && !message.isEmpty())
            this.message = message;

        return this;
    }

    public UpdateDialogBuilder setTitle(String title)
    {
        if (title != null && !title.isEmpty())
            this.title = title;

        return this;
    }

    public UpdateDialogBuilder setTargetPackage(String packageName)
    {
        if (packageName != null && !packageName.isEmpty())
            this.packageName = packageName;

        return this;
    }

    /**
     * Below min forces the update; at or above latest, with no forced case, nothing is shown.
     */
    public UpdateDialogBuilder setVersions(int min, int latest)
    {
        this.minVersion = min;
        this.latestVersion = latest;

        return this;
    }

    public void show(final Context context)
    {
        showDialog(context, null);
    }

    public void showDialog(final Context context, FragmentManager manager)
    {
        if (dialogShown)
            return;

        try
        {
            // If the app's own package info cannot be found, no prompt is shown.
            this.currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return;
        }

        if (this.packageName == null)
            this.packageName = context.getPackageName();

        // Example: installed 10 with min 12 is forced; with min 10 it is not, since the comparison
        // is strict.
        this.forced = this.currentVersion < minVersion;

        // Specific listed versions always require an update
        if (versions != null)
            for (int version : versions)
                if (this.currentVersion == version)
                    this.forced = true;

        // Example: installed 15, latest 15 and not forced returns here; a bad-listed 15 still
        // continues even though it is current.
        if (this.currentVersion >= this.latestVersion && !forced)
            return;

        String title, message;

        if (forced)
        {
            title = context.getResources().getString(StringIds.forcedUpdateTitle);
            message = context.getResources().getString(StringIds.forcedUpdateMessage);
        }
        else
        {
            title = this.title == null ? context.getResources().getString(StringIds.updateTitle) : this.title;
            message = this.message == null ? context.getResources().getString(StringIds.updateMessage) : this.message;

            // Example: latest 16 and installed 15 appends the change log; latest 17 does not.
            if ((this.latestVersion - this.currentVersion) == 1)
            {
                if (this.showNote)
                    message += "\n\n" + this.note;
            }
        }

        // Substitution runs on both custom and resource text, so either may contain the [app_name]
        // placeholder.
        title = title.replace("[app_name]", CrossPromoteUtils.getAppName(context));
        message = message.replace("[app_name]", CrossPromoteUtils.getAppName(context));

        if (manager != null && this.dialog != null)
        {
            this.dialog.setTitle(title);
            this.dialog.setMessage(message);
            this.dialog.setCancelable(!forced);
            this.dialog.setRequired(forced);

            this.dialog.setPositiveButton(context.getResources().getString(StringIds.updateButton), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        StoreType.GOOGLE_PLAY.openStoreById(context, packageName);
                    }
                }
            );

            if (!forced)
            {
                this.dialog.setNegativeButton(context.getResources().getString(StringIds.dismissButton), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        dialog.dismissAllowingStateLoss();
                    }
                }
                );

                dialogShown = true;
            }

            this.dialog.show(manager, "UpdateAvailableDialog");
        }
        else
        {
            ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, StyleIds.dialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(!forced);

            builder.setPositiveButton(StringIds.updateButton, new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface d, int s)
                    {
                        StoreType.GOOGLE_PLAY.openStoreById(context, packageName);
                    }
                }
            );

            if (!forced)
            {
                // A null listener still closes the dialog, because AlertDialog dismisses itself
                // after any of its buttons is clicked.
                builder.setNegativeButton(StringIds.dismissButton, null);
                dialogShown = true;
            }

            // getButton returns the button only once the dialog is shown, so the replacement
            // listener is attached after builder.show.
            final AlertDialog alert = builder.show();

            // A forced prompt stays open after the update button is pressed.
            if (forced)
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        StoreType.GOOGLE_PLAY.openStoreById(context, packageName);
                    }
                });
        }
    }
}
