/*
 * Carries one content sync payload as Gson fills it: lists of logos, packs, pack types, categories
 * and languages, per-language logo entries, pack type statistics and a time value. Each accessor
 * hands back or stores the list instance itself, so callers work on the same list Gson built, and
 * any list is null when its key is absent. toString concatenates every list, which prints each
 * element through its own toString.
 */
package com.telvevel.logocore.models.responses;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.types.Category;
import com.telvevel.logocore.models.types.Language;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;

import java.util.ArrayList;

public class ContentSyncResponse {

    private ArrayList<Logo> logos;
    private ArrayList<Pack> packs;
    private ArrayList<PackType> types;
    private ArrayList<Category> categories;
    private ArrayList<Language> languages;
    /**
     * Reads either the camelCase key "logosLangs" or the snake_case "logos_langs"; Gson writes
     * "logosLangs".
     */
    @SerializedName(value = "logosLangs", alternate = {"logos_langs"})
    private ArrayList<Logo> logosLanguage;
    /**
     * Same dual naming for pack type statistics: read from either key, written as "typesStats".
     */
    @SerializedName(value = "typesStats", alternate = {"types_stats"})
    private ArrayList<PackTypeStats> typesStats;
    /**
     * No annotation, so the JSON key must be exactly "time"; the value stays 0 when the key is
     * missing.
     */
    private int time;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public ArrayList<Logo> getLogos() {
        return logos;
    }

    public ArrayList<Logo> getLogosLanguage() {
        return logosLanguage;
    }

    public ArrayList<Pack> getPacks() {
        return packs;
    }

    public int getTime() {
        return time;
    }

    public ArrayList<PackType> getTypes() {
        return types;
    }

    public ArrayList<PackTypeStats> getTypesStats() {
        return typesStats;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public void setLogos(ArrayList<Logo> logos) {
        this.logos = logos;
    }

    public void setLogosLanguage(ArrayList<Logo> logosLanguage) {
        this.logosLanguage = logosLanguage;
    }

    public void setPacks(ArrayList<Pack> packs) {
        this.packs = packs;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTypes(ArrayList<PackType> types) {
        this.types = types;
    }

    public void setTypesStats(ArrayList<PackTypeStats> typesStats) {
        this.typesStats = typesStats;
    }

    @Override
    public String toString() {
        return "ContentSyncResponse{" +
                "logos=" + logos +
                ", packs=" + packs +
                ", types=" + types +
                ", categories=" + categories +
                ", languages=" + languages +
                ", logosLanguage=" + logosLanguage +
                ", typesStats=" + typesStats +
                ", time=" + time +
                '}';
    }
}
