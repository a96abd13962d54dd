package com.telvevel.logocore.models.types;

import android.text.TextUtils;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One puzzle: a logo image and its answer (the name), with the hint patterns, clues and free
 * letters of the keyboard mode and the wrong options of the multiple-choice mode. Parsed from the
 * "logos" and "logosLangs" sections of the content sync and kept in the content database; whether
 * it is solved comes from the player's progress.
 */
public class Logo implements Serializable {
    private int lid;
    private int pid;
    private int cid;
    private int order;
    private String lang;
    private String name;
    private String hints;
    private String clues;
    private int freeHintLetters;
    private int shownLetters;
    private ArrayList<String> answerOptions;
    private String image;
    private String answerImage;
    private String link;
    private int rating;
    private int awardedHints;
    /** 1 for logos of the daily puzzle. */
    private int daily;

    private boolean revealUsed;
    private boolean rated;

    public Logo(int lid, int pid, int cid, int order, String lang, String name, String hints,
                String clues, int freeHintLetters, int shownLetters, ArrayList<String> answerOptions,
                String image, String answerImage, String link, int rating, int awardedHints, int daily) {
        this.lid = lid;
        this.pid = pid;
        this.cid = cid;
        this.order = order;
        this.lang = lang;
        this.name = name;
        this.hints = hints;
        this.clues = clues;
        this.freeHintLetters = freeHintLetters;
        this.shownLetters = shownLetters;
        this.answerOptions = answerOptions;
        this.image = image;
        this.answerImage = answerImage;
        this.link = link;
        this.rating = rating;
        this.awardedHints = awardedHints;
        this.daily = daily;
    }

    public int getLid() {
        return lid;
    }

    public int getPid() {
        return pid;
    }

    public int getCid() {
        return cid;
    }

    public int getOrder() {
        return order;
    }

    public String getLang() {
        return lang;
    }

    /** The answer. */
    public String getName() {
        return name;
    }

    /** Hint patterns, comma-separated, with '_' for hidden letters. */
    public String getHints() {
        // A null from the database becomes "", so callers can split on ',' with no null check.
        return hints != null ? hints : "";
    }

    /** Clues separated by '|'. */
    public String getClues() {
        // Same null-to-"" rule as the hints, for splitting on '|'.
        return clues != null ? clues : "";
    }

    /** Bit mask over the letters and digits of the name: the letters given for free. */
    public int getFreeHintLetters() {
        // Bit 0 is the first letter or digit; spaces and punctuation take no bit. Example: for
        // "A-B", mask 2 frees B.
        return freeHintLetters;
    }

    /** Bit mask over the letters and digits of the name: the letters shown from the start. */
    public int getShownLetters() {
        return shownLetters;
    }

    /** The wrong options of the multiple-choice mode. */
    public ArrayList<String> getAnswerOptions() {
        // The empty list is new on each call and not stored, so adding to it changes nothing in
        // the logo.
        return answerOptions != null ? answerOptions : new ArrayList<>();
    }

    public String getImage() {
        return image;
    }

    public String getAnswerImage() {
        return answerImage;
    }

    public boolean isDaily() {
        // Any value other than 1 counts as not daily.
        return daily == 1;
    }

    public String getImageUrl() {
        return imageUrl(ConfigManager.getInstance().getLogoImageSizeName(), image);
    }

    /** The image shown once solved; the question image when the logo has none. */
    public String getAnswerImageUrl() {
        return imageUrl(ConfigManager.getInstance().getLogoImageSizeName(), hasImage() ? answerImage : image);
    }

    public String getImageUrlBySolved() {
        // Switches to the answer image as soon as the logo is solved in the current mode.
        return isSolved() ? getAnswerImageUrl() : getImageUrl();
    }

    /**
     * The thumbnail is the size the app downloads (FacebookHelper.shareImage shares that local
     * file); the full picture is the large one.
     */
    public String getShareImageUrl(boolean thumb) {
        // The full picture is always "large", whatever size the app downloads.
        return imageUrl(thumb ? ConfigManager.getInstance().getLogoImageSizeName() : "large", hasImage() ? answerImage : image);
    }

    /** Solved in the progress of the current game mode. */
    public boolean isSolved() {
        // Solved state is not kept on the logo; it is looked up on each call, so it follows a
        // change of game mode.
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            MCPackData packData = GameData.getInstance().getMCGameData().getPackData(pid);
            // No pack data yet means nothing in the pack is solved in this mode.
            return packData != null && packData.getCurrentAttempt().isLogoSolved(lid);
        }
        return KBGameData.isLogoSolved(this);
    }

    public int getRating() {
        return rating;
    }

    public int getAwardedHintsAmount() {
        return awardedHints;
    }

    public String getLink() {
        return link;
    }

    public boolean hasLink() {
        return !TextUtils.isEmpty(link);
    }

    public boolean hasWiki() {
        // A substring test: any link that contains "wikipedia.org" counts.
        return hasLink() && link.contains("wikipedia.org");
    }

    /** The logo has an answer image of its own. */
    public boolean hasImage() {
        return !TextUtils.isEmpty(answerImage);
    }

    public void setRevealUsed(boolean revealUsed) {
        this.revealUsed = revealUsed;
    }

    /** Marks the logo as rated; true only the first time. */
    public boolean addLikedAndDislikedLogo() {
        // The flag lives only on this object; a newly constructed Logo starts unrated.
        if (rated) {
            return false;
        }
        rated = true;
        return true;
    }

    private static String imageUrl(String size, String file) {
        // Example: size "large" and file "x.png" give the CDN url, then "logos/large/x.png", so
        // the CDN url must end with '/'.
        return ConfigManager.getInstance().getCdnUrl() + "logos/" + size + "/" + file;
    }
}
