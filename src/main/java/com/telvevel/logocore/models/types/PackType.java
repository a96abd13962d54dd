/*
 * Models a pack type with its unlock rules, display data and a table of priority locales. The
 * constructor parses the comma-separated priority string into a map keyed by locale.
 * findPriorityLocale looks up that map first by exact key and then through wildcard fallbacks.
 * Completion and lock checks read live counts from Game.answers, Game.packs and the user's stats
 * on each call, and isLocked writes its result into the locked field. Icon and badge URLs are
 * built from the ConfigManager CDN base.
 */
package com.telvevel.logocore.models.types;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackType implements Serializable {
    /**
     * Written only by isLocked, so it holds the result of the most recent check.
     */
    private boolean locked;
    private int tid;
    private String name;
    private int order;
    private String image;

    @SerializedName(value = "unlockPacksComplete", alternate = { "unlock_packs_complete" })
    private int unlockPacksComplete;
    private String color;
    @SerializedName(value = "fullName", alternate = { "full_name" })
    private String fullName;
    private String options;
    @SerializedName(value = "fullNameP", alternate = { "full_name_p" })
    private String fullNameP;
    @SerializedName(value = "priorityLocales", alternate = { "priority_locales" })
    private String priorityLocalesStr; // priority string, store as a string and convert it into an array

    @SerializedName(value = "unlockTid", alternate = { "unlock_tid" })
    private int unlockTid;
    @SerializedName(value = "unlockScore", alternate = { "unlock_score" })
    private int unlockScore;
    private String lang;
    private String enabled;
    /**
     * Maps each locale key, possibly containing "*" wildcards, to its PriorityLocale. It is filled
     * by setPriorityLocalesStr during construction.
     */
    private HashMap<String, PriorityLocale> priorityLocalesMap;

    public PackType(int tid, String name, String fullName, String fullNameP, int unlockScore, int unlockTid, int unlockPacksComplete,
                    String priorityLocalesStr, String color, String image, String enabled, String options, int order) {
        this.tid = tid;
        this.name = name;
        this.fullName = fullName;
        this.fullNameP = fullNameP;
        this.unlockScore = unlockScore;
        this.unlockTid = unlockTid;
        this.unlockPacksComplete = unlockPacksComplete;
        this.setPriorityLocalesStr(priorityLocalesStr);
        this.color = color;
        this.image = image;
        this.enabled = enabled;
        this.options = options;
        this.order = order;
    }

    private void setPriorityLocalesStr(String priorityLocalesStr) {
        int i = 0;
        int priority;
        String locale;
        // A fresh map is created even for a null or empty string. Lookups then find nothing and
        // findPriorityLocale returns null.
        this.priorityLocalesMap = new HashMap<>();
        if (priorityLocalesStr != null && !priorityLocalesStr.isEmpty()) {
            String[] lines = priorityLocalesStr.split(",");
            for (String line : lines) {
                // Entries are "locale" or "locale:priority"; without a priority the position is used
                String[] parts = line.split(":");
                locale = parts[0];
                // Example: "en_US:5,fr,*" maps en_US to 5, fr to 1 and * to 2, because the
                // position counts every entry. A non-numeric priority throws NumberFormatException
                // out of the constructor, and a repeated locale replaces the earlier entry.
                priority = parts.length == 2 ? Integer.parseInt(parts[1]) : i;
                PriorityLocale priorityLocale = new PriorityLocale(priority, locale);
                this.priorityLocalesMap.put(locale, priorityLocale);

                i++;
            }
        }
    }

    private void checkLocked(){
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on tid alone, and the argument is cast to PackType.
        return this.tid == ((PackType)obj).getTid();
    }

    public PriorityLocale findPriorityLocale(String locale) {
        // An exact key match wins before any wildcard is tried.
        PriorityLocale priorityLocaleObj = this.priorityLocalesMap.get(locale);
        if (priorityLocaleObj != null) {
            return priorityLocaleObj;
        } else {
            return this.findWildcardPriorityLocale(locale);
        }
    }

    public String getBadgeImageUrl() {
        // The path is "type_badges/", then the config value, the tid and ".png". The locked
        // variant adds "_locked" before the extension.
        return ConfigManager.getInstance().getCdnUrl() + "type_badges/" + ConfigManager.getInstance().isTypeBadgeImagePrefix() + this.getTid() + ".png";
    }

    public String getBadgeImageUrlByCompletion() {
        // The badge image depends on isComplete, so in multiple-choice mode it walks every pack of
        // the type.
        return this.isComplete() ? this.getBadgeImageUrl() : this.getBadgeLockedImageUrl();
    }

    public String getBadgeLockedImageUrl() {
        return ConfigManager.getInstance().getCdnUrl() + "type_badges/" + ConfigManager.getInstance().isTypeBadgeImagePrefix() + this.getTid() + "_locked.png";
    }

    public String getColor() {
        return this.color;
    }

    public String getEnabled() {
        return this.enabled;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getFullNameP() {
        return this.fullNameP;
    }

    public String getImage() {
        return this.image;
    }

    public String getImageUrl() {
        return ConfigManager.getInstance().getCdnUrl() + "type_icons/" + this.image;
    }

    public String getLang() {
        return this.lang;
    }

    public String getName() {
        return this.name;
    }

    public String getOptions() {
        return this.options;
    }

    public int getOrder() {
        return this.order;
    }

    public String getPriorityLocalesStr() {
        return this.priorityLocalesStr;
    }

    public int getTid() {
        return this.tid;
    }

    public int getUnlockPacksComplete() {
        return this.unlockPacksComplete;
    }

    public int getUnlockScore() {
        return this.unlockScore;
    }

    public int getUnlockTid() {
        return this.unlockTid;
    }

    public boolean hasImage() {
        // Requires image to be non-null; an empty name means no image.
        return !this.image.isEmpty();
    }

    public boolean hasPriorityLocale(String locale) {
        return this.priorityLocalesMap.containsKey(locale);
    }

    public boolean isComplete() {
        if(ConfigManager.getInstance().isMultipleChoiceMode()) {
            // In multiple-choice mode every pack must be completed and hold at least its logo
            // count in answers. A type with no packs counts as complete. The lock is taken on the
            // same list object that TypesStats locks.
            final List<Pack> packsArray = Game.packs.getPacksListByType(this.tid);
            synchronized (packsArray) {
                for (Pack pack : packsArray) {
                    if (!(pack.isCompleted() && pack.getAnswersCount() >= pack.getLogosCount())) {
                        return false;
                    }
                }
                return true;
            }
        }
        else {
            // Otherwise the total answers for the type are compared with the type's total logo
            // count.
            return Game.answers.getTypeAnswersCount(tid) >= Game.packs.getTypeLogoCount(tid);
        }
    }

    public boolean isLocked() {
        // Locked while the unlock score is not reached and the user has no answers in this type
        int unmet_unlock_score = this.unlockScore - User.getInstance().getSpStats().getLogosSolved();

        locked = (unmet_unlock_score > 0 && Game.answers.getTypeAnswersCount(this.tid) <= 0);

        return locked;
    }

    public boolean isScrambled() {
        try {
            // Parses options the same way as Pack.isScrambled. Empty options, a missing key, bad
            // JSON or a non-int value all give false.
            if (!TextUtils.isEmpty(options)) {
                JSONObject jsonOptions = new JSONObject(options);
                if (jsonOptions.has("scrambled")) {
                    return jsonOptions.getInt("scrambled") == 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /*******************************************
     Private Helper Methods
     ******************************************/

    private PriorityLocale findWildcardPriorityLocale(String locale) {
        String wildcardLocale = "";

        //add a wildcard region if the locale has no '_'
        if(locale.indexOf("_") == -1) {
            locale += "_*";
        }

        wildcardLocale = locale.substring(locale.indexOf("_"));
        wildcardLocale = "*" + wildcardLocale;
        if (this.priorityLocalesMap.containsKey(wildcardLocale)) {
            return this.priorityLocalesMap.get(wildcardLocale);
        } else {
            wildcardLocale = locale.substring(0, locale.indexOf("_") + 1);
            wildcardLocale += "*";
            if (this.priorityLocalesMap.containsKey(wildcardLocale)) {
                return this.priorityLocalesMap.get(wildcardLocale);
            } else if (this.priorityLocalesMap.containsKey("*")) {
                return this.priorityLocalesMap.get("*");
            } else if (this.priorityLocalesMap.containsKey("*_*")) {
                return this.priorityLocalesMap.get("*_*");
            } else {
                return null;
            }
        }
    }

    /*******************************************
     Public Classes
     ******************************************/
    public static class PriorityLocale implements Serializable {
        private String locale;
        private int priority;

        public PriorityLocale(int priority, String locale) {
            this.locale = locale;
            this.priority = priority;
        }

        public String getLocale() {
            return this.locale;
        }

        public int getPriority() {
            return this.priority;
        }
    }
}
