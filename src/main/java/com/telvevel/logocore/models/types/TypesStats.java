/*
 * Accumulates pack and logo totals over the pack types prioritized for the cached language,
 * reading answer counts and pack lists from the view models passed in.
 */
package com.telvevel.logocore.models.types;

import app.core.LocaleHelper;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;

import java.util.ArrayList;
import java.util.List;

public class TypesStats {
    public String region = "";

    public int totalPacks = 0;
    public int unlockedPacks = 0;
    public int completedPacks = 0;

    public int totalLogos = 0;
    public int solvedLogos = 0;

    public int hintsUsed = 0;

    /**
     * The counters are only added to, so each call adds to the totals from any earlier call on the
     * same instance.
     */
    public void updateStats(PackTypesViewModel types, AnswersViewModel answers, PacksViewModel packs) {
        int type_id;
        ArrayList<PackType> languagePackTypes = types.getPrioritizedTypesList(LocaleHelper.getCachedLanguage());
        for (PackType packType : languagePackTypes) {
            type_id = packType.getTid();
            this.solvedLogos += answers.getTypeAnswersCount(type_id);
            // When only played types count, skip types other than the first one while nothing has been solved
            if(!ConfigManager.getInstance().includeOnlyPlayedTypesStats() || type_id == languagePackTypes.get(0).getTid() || this.solvedLogos != 0) {
                List<Pack> packsList = packs.getPacksListByType(type_id);
                // Locks the same list object that PackType.isComplete locks while reading pack
                // counts.
                synchronized (packsList) {
                    this.totalPacks += packsList.size();
                    for (Pack pack : packsList) {
                        this.totalLogos += pack.getLogosCount();
                        if (pack.isCompleted())
                            this.completedPacks++;
                    }
                }
            }
        }
    }
}
