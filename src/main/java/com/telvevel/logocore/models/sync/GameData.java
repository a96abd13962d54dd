/*
 * Holds the process-wide progress for both play modes and builds it lazily on the first
 * getInstance call. That call checks the configured mode and loads only that mode's saved data,
 * using empty data when nothing was saved. The other mode's field stays null until reset or a
 * setter fills it. Saving and updating go through each mode object's own saveGameDataInPref.
 */
package com.telvevel.logocore.models.sync;

import app.core2.CrashReporter;
import app.core2.AppState;

import com.telvevel.logocore.models.config.ConfigManager;

public class GameData
{
    public static final String TAG = "GameData";

    private static GameData instance;

    private KBGameData kbGameData;
    private MCGameData mcGameData;

    public static GameData getInstance() {

        if (instance == null) {

            instance = new GameData();

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {

                MCGameData mcGameData = AppState.loadMCGameData();

                if (mcGameData == null) {
                    mcGameData = new MCGameData();
                }

                instance.setMCGameData(mcGameData);

            } else {

                KBGameData kbGameData = AppState.loadKBGameData();

                if (kbGameData == null) {
                    kbGameData = new KBGameData();
                }

                instance.setKBGameData(kbGameData);
            }
        }

        return instance;
    }

    public KBGameData getKBGameData() {
        return kbGameData;
    }

    public MCGameData getMCGameData() {
        return mcGameData;
    }

    /**
     * Saves the active mode's data with no delay, skipping the usual debounce.
     */
    public void onPause() {

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            mcGameData.saveGameDataInPref(true);
        } else {
            kbGameData.saveGameDataInPref(true);
        }

    }

    /**
     * Replaces both modes with empty data and saves both at once, which overwrites all stored
     * progress.
     */
    public void reset() {

        CrashReporter.log(TAG, "Reset");

        mcGameData = new MCGameData();
        kbGameData = new KBGameData();

        mcGameData.saveGameDataInPref(true);
        kbGameData.saveGameDataInPref(true);
    }

    public void setKBGameData(final KBGameData kbGameData) {
        this.kbGameData = kbGameData;
    }

    public void setMCGameData(final MCGameData mcGameData) {
        this.mcGameData = mcGameData;
    }

    public void updateKBGameData(final KBGameData otherGameData) {
        kbGameData.updateFrom(otherGameData);
        kbGameData.saveGameDataInPref(true);
    }

    public void updateMCGameData(final MCGameData otherGameData) {
        // Adopts the other object's pack list by reference; entries are not merged.
        mcGameData.setPackDataList(otherGameData.getPackDataList());
        mcGameData.saveGameDataInPref(true);
    }

}
