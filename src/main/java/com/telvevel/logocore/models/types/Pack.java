/*
 * Models one pack of logos. The full constructor stores the server fields and works out the unlock
 * method from the unlock score and unlock level. Progress, lock state and the unlock text are read
 * on each call from the shared Game answer store, the user's level and ConfigManager, so results
 * change as the player advances. Image URLs are rebuilt on every call from the ConfigManager CDN
 * base and size names. The "new" flag is kept outside the object as a publish timestamp in
 * AppState under a key built from the pid, so the static and instance flag methods share one
 * stored value.
 */
package com.telvevel.logocore.models.types;

import app.core2.AppState;
import app.core2.Strings;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContext;
import app.context.SecondaryResourceIds;

public class Pack implements Serializable {
    public static final String PREF_FILE_PACKS_DATA = "PacksData";
    /**
     * Measured in seconds, because hasNewFlag compares it with epoch seconds; 604800 seconds is
     * seven days.
     */
    public static final int NEW_FLAG_DURATION = 604800;
    /**
     * The three unlock codes are the only values the switches handle. Any other unlockMethod
     * counts as unlocked with an empty message: -1 from the full constructor when no rule applies,
     * or 0 left by the short constructors.
     */
    public static final int UNLOCK_BY_ANSWERS = 151;
    public static final int UNLOCK_BY_LEVEL = 152;
    public static final int UNLOCK_BY_ANSWERS_OR_LEVEL = 153;
    private int pid;
    private int tid;
    private int order;
    /**
     * The full constructor copies the server unlock score into both unlockAnswersCount and
     * unlockScore. The lock check and the messages read unlockAnswersCount.
     */
    private int unlockAnswersCount;
    private String name;
    private String enabled;
    private String image;
    private String lang;
    private String options;
    private int unlockMethod;
    /**
     * Holds the level after conversion by Game.user_levels.calcUserLevel and is compared with the
     * user's level in isLocked. The unconverted value in unlockLevelFromServer is the one used to
     * name the level in messages.
     */
    private int unlockLevelValue;
    @SerializedName(value = "logosCount", alternate = {"logos_count"})
    private int logosCount;
    @SerializedName(value = "unlockScore", alternate = {"unlock_score"})
    private int unlockScore;

    // Unlock level as delivered by the server
    @SerializedName(value = "unlockLevel", alternate = {"unlock_level"})
    private int unlockLevelFromServer;

    /**
     * When true, it overrides every unlock rule in isLocked. No constructor sets it, so it starts
     * false until setForceUnlock is called.
     */
    private boolean forceUnlock;

    /**
     * The sixth argument is never read. Game.user_levels must already be available, since the
     * constructor calls it to convert the unlock level.
     */
    public Pack(int pid, String lang, int tid, String name, int logosCount, int ignored,
                int order, int unlock_score, int unlockLevel, String image,
                String enabled, String options) {
        this.pid = pid;
        this.tid = tid;
        this.lang = lang;
        this.name = name;
        this.logosCount = logosCount;
        this.order = order;
        this.unlockScore = unlock_score;
        this.unlockAnswersCount = unlock_score;
        // The raw server level is kept apart from the value used in the lock check, for the
        // unlock message.
        this.unlockLevelValue = Game.user_levels.calcUserLevel(unlockLevel);
        this.unlockLevelFromServer = unlockLevel;
        this.unlockMethod = -1;
        // Example: score 30 with level 0 unlocks by answers, score 0 with level 5 unlocks by
        // level, and 30 with 5 unlocks by either. With 0 and 0 the method stays -1 and the pack is
        // never locked.
        if (unlock_score > 0 && unlockLevel == 0)
            unlockMethod = UNLOCK_BY_ANSWERS;
        else if (unlock_score == 0 && unlockLevel > 0)
            unlockMethod = UNLOCK_BY_LEVEL;
        else if (unlock_score > 0 && unlockLevel > 0)
            unlockMethod = UNLOCK_BY_ANSWERS_OR_LEVEL;
        this.image = image;
        this.enabled = enabled;
        this.options = options;
    }

    public void clearNewFlag() {
        clearNewFlag(pid);
    }

    public int getAnswersCount() {
        // Counts answers given in this pack only, unlike getUnlockRemainingAnswersCount, which
        // counts the whole type.
        return Game.answers.getPackAnswersCount(this.pid);
    }

    public String getCompletionImageUrl() {
        // The URL is the CDN base, then "packs_comp/", the configured pack size folder, "/" and
        // the image file name.
        return ConfigManager.getInstance().getCdnUrl() + "packs_comp/" + ConfigManager.getInstance().getPackImageSizeName() + "/" + image;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return ConfigManager.getInstance().getCdnUrl() + "packs/" + ConfigManager.getInstance().getPackImageSizeName() + "/" + image;
    }

    public String getLang() {
        return lang;
    }

    public String getLargeCompletionImageUrl() {
        return ConfigManager.getInstance().getCdnUrl() + "packs_comp/large/" + image;
    }

    public String getLargeImage() {
        // Uses the logo image size name under "packs/", while getImageUrl uses the pack size name
        // and getLargeImageUrl always uses the "large" folder.
        return ConfigManager.getInstance().getCdnUrl() + "packs/" + ConfigManager.getInstance().getLogoImageSizeName() + "/" + image;
    }

    public String getLargeImageUrl() {
        return ConfigManager.getInstance().getCdnUrl() + "packs/large/" + image;
    }

    public int getLogosCount() {
        return logosCount;
    }

    /**
     * Just a wrapper around name getter combining with localized "Pack" string(s)
     */
    public String getName() {
        // Names such as "Pack 12" or "level 3", in any letter case, are rebuilt from the localized
        // number format. Any other name is returned unchanged.
        String packName = this.name;
        if (this.name.trim().matches("(?i)Pack(\\s)+[0-9]+") || this.name.trim().matches("(?i)Level(\\s)+[0-9]+")) {
            // The loop replaces the substring(5) result whenever the name has a space. For "Level
            // 7", substring(5) gives " 7", but the loop finds the space at index 5 and yields "7".
            // For "Pack 7" it yields "7" as well.
            packName = this.name.substring(5);
            for (int i = 0; i < this.name.length(); i++) {
                if (this.name.charAt(i) == ' ') {
                    packName = this.name.substring(i + 1);
                    break;
                }
            }

            // The number replaces [num], and the localized pack word replaces [pack_object].
            packName = Strings.getString(SecondaryResourceIds.packNumberFormat)
                    .replace("[num]", packName)
                    .replace("[pack_object]", Strings.getString(SecondaryResourceIds.packObject));

        }
        return packName;
    }

    public String getNameEnglish() {
        return name;
    }

    public String getOptions() {
        return this.options;
    }

    public int getOrder() {
        return order;
    }

    public int getPid() {
        return pid;
    }

    public String getPromotionName() {
        return this.getName();
    }

    public String getThumbImage() {
        return ConfigManager.getInstance().getCdnUrl() + "packs/small/" + image;
    }

    public int getTid() {
        return tid;
    }

    public int getUnlockLevelFromServer() {
        return unlockLevelFromServer;
    }

    public String getUnlockMessage() {
        Context c = AppContext.getContext();
        String unlock_message;
        String type_name;
        String logos_noun;
        int remaining_count = 0;
        String levelName = "";

        // Computed once for both answer-based cases. It can be zero or negative once enough
        // answers exist, and only exactly 1 selects the singular noun.
        remaining_count = getUnlockRemainingAnswersCount();
        switch (unlockMethod) {
            case Pack.UNLOCK_BY_ANSWERS:


                if(ConfigManager.getInstance().isMultipleChoiceMode()) {
                    // In multiple-choice mode the message shows the full required count, formatted
                    // with the US locale, not the remaining count.
                    return String.format(Locale.US, Strings.getString(SecondaryResourceIds.multipleChoiceUnlockMessage), unlockAnswersCount);
                }
                else {
                    type_name = Game.packTypesViewModel.getNameById(tid);
                    logos_noun = c.getResources().getString((remaining_count == 1 ? SecondaryResourceIds.logosNounSingular : SecondaryResourceIds.logosNounPlural));
                    // The remaining count is wrapped in <b> tags, so the caller must render the
                    // result as HTML.
                    return c.getString(SecondaryResourceIds.unlockByAnswersMessage)
                            .replace("[remaining_answers]", "<b>" + remaining_count + "</b>")
                            .replace("[type_name]", "" + type_name)
                            .replace("[logos_noun]", "" + logos_noun);
                }
            case Pack.UNLOCK_BY_LEVEL:
                // The level is named with the raw server value, not the converted unlockLevelValue
                // used by isLocked.
                levelName = UserLevelsViewModel.getNameById(unlockLevelFromServer);
                return c.getString(SecondaryResourceIds.unlockByLevelMessage)
                        .replace("[unlock_level]", "<b>" + levelName + "</b>");
            case Pack.UNLOCK_BY_ANSWERS_OR_LEVEL:
                type_name = Game.packTypesViewModel.getNameById(tid);
                levelName = UserLevelsViewModel.getNameById(unlockLevelFromServer);
                logos_noun = c.getResources().getString((remaining_count == 1 ? SecondaryResourceIds.logosNounSingular : SecondaryResourceIds.logosNounPlural));
                unlock_message = c.getString(SecondaryResourceIds.unlockByAnswersOrLevelMessage)
                        .replace("[remaining_answers]", "<b>" + remaining_count + "</b>")
                        .replace("[type_name]", "" + type_name)
                        .replace("[logos_noun]", "" + logos_noun)
                        .replace("[unlock_level]", "<b>" + levelName + "</b>");
                return unlock_message;
            default:
                return "";
        }
    }

    public int getUnlockMethod() {
        return unlockMethod;
    }

    /**
     * Unlock answers still missing, after removing the ones already solved in this pack's type
     */
    public int getUnlockRemainingAnswersCount() {
        // Example: 30 required with 12 answers in type tid gives 18. With 35 answers it gives -5,
        // which isLocked treats as met.
        return unlockAnswersCount - Game.answers.getTypeAnswersCount(tid);
    }

    public int getUnlockScore() {
        return unlockScore;
    }

    public boolean hasNewFlag() {
        return hasNewFlag(pid);
    }

    public boolean isCompleted() {
        return Game.answers.isPackCompleted(this);
    }

    public boolean isEnabled() {
        return this.enabled.equalsIgnoreCase("y");
    }

    /**
     * For unlockMethod UNLOCK_BY_ANSWERS_OR_LEVEL, a pack is unlocked if one of the conditions is met
     */
    public boolean isLocked() {
        // The global unlock-all setting or a forced unlock skips all per-method checks.
        if (ConfigManager.getInstance().isUnlockAllPacks() || forceUnlock)
            return false;

        switch (unlockMethod) {
            case Pack.UNLOCK_BY_ANSWERS:
                return (getUnlockRemainingAnswersCount()) > 0;
            case Pack.UNLOCK_BY_LEVEL:
                return User.getInstance().getSpStats().getLevel() < unlockLevelValue;
            case Pack.UNLOCK_BY_ANSWERS_OR_LEVEL:
                // The pack stays locked only while both conditions are unmet, so meeting either
                // one unlocks it.
                return getUnlockRemainingAnswersCount() > 0 && User.getInstance().getSpStats().getLevel() < unlockLevelValue;
        }
        return false;
    }

    public boolean isScrambled() {
        try {
            // Options are a JSON text. Empty or null options, or a missing "scrambled" key, give
            // false.
            if (!TextUtils.isEmpty(options)) {
                JSONObject jsonOptions = new JSONObject(options);
                if (jsonOptions.has("scrambled")) {
                    return jsonOptions.getInt("scrambled") == 1;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a "scrambled" value that is not an int, is logged and treated as
            // not scrambled.
            e.printStackTrace();
        }

        return false;
    }

    public boolean isUnlocked() {
        return !isLocked();
    }

    public boolean isUnlockedByDefault() {
        switch (unlockMethod) {
            case Pack.UNLOCK_BY_ANSWERS:
                // Looks only at the configured thresholds, never at the player's progress. An
                // answer threshold of 0 or below, or a converted level of 1 or below, counts as
                // open from the start.
                return unlockAnswersCount <= 0;
            case Pack.UNLOCK_BY_LEVEL:
                return unlockLevelValue <= 1;
            case Pack.UNLOCK_BY_ANSWERS_OR_LEVEL:
                return unlockAnswersCount <= 0 || unlockLevelValue <= 1;
        }
        return false;
    }

    public void setForceUnlock(boolean isUnlocked) {
        this.forceUnlock = isUnlocked;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewFlag() {
        setNewFlag(pid);
    }

    @Override
    public String toString() {
        return "Pack{" +
                "pid=" + pid +
                ", tid=" + tid +
                ", order=" + order +
                ", unlockMethod=" + unlockMethod +
                ", unlockAnswersCount=" + unlockAnswersCount +
                ", name='" + name + '\'' +
                ", enabled='" + enabled + '\'' +
                ", image='" + image + '\'' +
                ", lang='" + lang + '\'' +
                ", options='" + options + '\'' +
                ", unlockLevelValue=" + unlockLevelValue +
                ", logosCount=" + logosCount +
                ", unlockScore=" + unlockScore +
                ", unlockLevelFromServer=" + unlockLevelFromServer +
                '}';
    }

    /**
     * The short constructors leave unlockMethod at 0, which matches no case. isLocked then returns
     * false and getUnlockMessage returns "".
     */
    public Pack(int pid, String name, String image) {
        this.pid = pid;
        this.name = name;
        this.image = image;
    }

    public Pack(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    public static void clearNewFlag(int pid) {
        // The same key format is built in all three static flag methods, so they must stay in
        // step.
        String keyName = "pack_" + pid + "_pub_time";
        AppState.remove(keyName);
    }

    public static boolean hasNewFlag(int pid) {
        String keyName = "pack_" + pid + "_pub_time";
        // Example: a timestamp stored at T is still new at T+604800 and no longer new at T+604801.
        int currentTimeStamp = (int) (System.currentTimeMillis() / 1000L);
        return (currentTimeStamp - AppState.getInt(keyName)) <= NEW_FLAG_DURATION;
    }

    public static void setNewFlag(int pid) {
        String keyName = "pack_" + pid + "_pub_time";
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        // Stores the current epoch seconds as the publish time, which starts the seven-day window
        // checked by hasNewFlag.
        AppState.putInt(keyName, timeStamp);
    }
}
