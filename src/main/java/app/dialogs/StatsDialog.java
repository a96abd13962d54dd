/*
 * Shows the player's overall statistics, and either a per-pack-type list or, when only one pack
 * type exists, that type's pack counts in fixed rows. onCreateView first calls buildStats, which
 * gathers one TypesStats per pack type and fills the hintsSpent and totalLogos fields. Then it
 * writes the totals, level, score and, in multiple-choice mode, the streak rows. StatsAdapter
 * binds each TypesStats to a list row, reusing rows through a view-holder tag.
 */
package app.dialogs;

import app.core.LocaleHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.TypesStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.List;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class StatsDialog extends BaseDialog {
    /**
     * Both fields are overwritten by buildStats and read by onCreateView afterwards, so the totals
     * shown depend on buildStats running first.
     */
    public int hintsSpent = 0;
    public int totalLogos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Lets a tap outside the dialog or the back button close it, as well as the close button.
        dialog.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        View view = inflater.inflate(PrimaryResourceIds.layoutStatsDialog, container, false);

        TextView logosTotalText = view.findViewById(ResourceIds.statsLogosSolved);
        TextView percentageText = view.findViewById(ResourceIds.statsPercentage);
        TextView levelText = view.findViewById(ResourceIds.statsLevel);
        TextView scoreText = view.findViewById(ResourceIds.statsScore);
        TextView hintsText = view.findViewById(ResourceIds.statsHintsSpent);
        TextView statsHeaderText = view.findViewById(ResourceIds.statsTypesHeader);
        TableRow multipleCorrectSection = view.findViewById(ResourceIds.rowCorrectStreak);
        TextView correctStreakText = view.findViewById(ResourceIds.statsCorrectStreak);
        TableRow multipleBestSection = view.findViewById(ResourceIds.rowLongestStreak);
        TextView bestStreakText = view.findViewById(ResourceIds.statsLongestStreak);

        ListView statsList = view.findViewById(ResourceIds.statsTypesList);

        ArrayList<TypesStats> typeStats = buildStats();
        // With one pack type the list and its header are hidden, and that type's unlocked and
        // completed counts go into rows that start hidden.
        if(!Game.packTypesViewModel.hasMultiple()) {
            statsHeaderText.setVisibility(View.GONE);
            statsList.setVisibility(View.GONE);
            // With no stats at all, the pack rows stay hidden.
            if(!typeStats.isEmpty()) {
                TypesStats stats = typeStats.get(0);
                TableRow packsSsection = view.findViewById(ResourceIds.rowPacksUnlocked);
                packsSsection.setVisibility(View.VISIBLE);

                TableRow hintNoteSection = view.findViewById(ResourceIds.rowPacksCompleted);
                hintNoteSection.setVisibility(View.VISIBLE);

                LTextView packHeader = view.findViewById(ResourceIds.packsUnlockedLabel);
                packHeader.setText(
                        getResources().
                                getString(SecondaryResourceIds.textPacksHeader).
                                replace("[pack_object_plural]", getResources().getString(SecondaryResourceIds.packObjectPlural)));

                LTextView hintNote = view.findViewById(ResourceIds.packsCompletedLabel);
                hintNote.setText(
                        getResources().
                                getString(SecondaryResourceIds.textHintNote).
                                replace("[pack_object_plural]", getResources().getString(SecondaryResourceIds.packObjectPlural)));

                TextView packUnlocked = view.findViewById(ResourceIds.packsUnlockedValue);
                // Shown as "unlocked/total", for example 4/10.
                packUnlocked.setText(stats.unlockedPacks + "/" + stats.totalPacks);

                TextView packCompleted = view.findViewById(ResourceIds.packsCompletedValue);
                packCompleted.setText(stats.completedPacks + "/" + stats.totalPacks);
            }
        } else {
            // With several types, each kept type gets a list row through StatsAdapter.
            statsHeaderText.setText(Strings.getString(SecondaryResourceIds.textUnlockedPacks).replace("[pack_type_object]", Strings.getString(SecondaryResourceIds.packTypeObject)));
            StatsAdapter statsAdapter = new StatsAdapter(this, typeStats);
            statsList.setAdapter(statsAdapter);
        }

        logosTotalText.setText(User.getInstance().getSpStats().getLogosSolved() + "/" + totalLogos);
        // Float division, so a totalLogos of 0 gives NaN or Infinity instead of throwing.
        float ogPercentage = ((float)User.getInstance().getSpStats().getLogosSolved())/totalLogos;
        // Rounds to two decimals: 37 solved of 120 gives 0.30833, times 10000 is 3083.3, rounded
        // to 3083, divided by 100 gives 30.83, shown as "30.83%".
        float percentage = Math.round(ogPercentage*10000f)/100f;
        percentageText.setText(percentage + "%");
        levelText.setText(User.getInstance().getSpStats().getLevel() + "");
        hintsText.setText(hintsSpent + "");
        // In multiple-choice mode the score is the solved count and both streak rows are shown;
        // otherwise the stored score is shown and the streak rows stay as the layout has them.
        if(ConfigManager.getInstance().isMultipleChoiceMode()) {
            scoreText.setText(User.getInstance().getSpStats().getLogosSolved() + "");
            bestStreakText.setText(String.valueOf(User.getInstance().getSpStats().getMcLongestCorrectStreak()));
            multipleBestSection.setVisibility(View.VISIBLE);
            correctStreakText.setText(String.valueOf(User.getInstance().getSpStats().getMcCorrectStreak()));
            multipleCorrectSection.setVisibility(View.VISIBLE);
        } else {
            scoreText.setText(User.getInstance().getSpStats().getScore() + "");
        }

        View close = view.findViewById(ResourceIds.closeButton);
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    /**
     * Walks the pack types in the priority order for the cached language. Each type contributes
     * its pack counts, logo totals and hint usage, and the logo totals add up into totalLogos.
     */
    private ArrayList<TypesStats> buildStats() {
        ArrayList<TypesStats> typeStats = new ArrayList<>();
        ArrayList<PackType> packTypes = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getCachedLanguage());

        this.hintsSpent = User.getInstance().getHintsSpent();
        // Reset so a second call does not add to an earlier total.
        this.totalLogos = 0;
        for(PackType type : packTypes) {
            int typeId = type.getTid();
            List<Pack> packs = Game.packs.getPacksListByType(typeId);
            TypesStats stats = new TypesStats();
            stats.solvedLogos = Game.answers.getTypeAnswersCount(typeId);
            // Hints per type are only counted outside multiple-choice mode; there they are 0.
            if(!ConfigManager.getInstance().isMultipleChoiceMode()) {
                stats.hintsUsed = KBGameData.calcPackTypeHintsUsedCount(Game.packs.getPacksListByType(typeId));
            } else {
                stats.hintsUsed = 0;
            }

            //skip types other than the first one that have no answers and no hints used
            if(typeId != packTypes.get(0).getTid()) {
                if(stats.solvedLogos == 0 && stats.hintsUsed == 0) {
                    continue;
                }
            }

            stats.region = type.getName();
            // Iterates while holding the list's monitor, which excludes any other code that
            // synchronizes on the same list.
            synchronized (packs) {
                for (Pack p : packs) {
                    stats.totalPacks++;
                    // For example, packs of 20 and 30 logos give this type a total of 50.
                    stats.totalLogos += p.getLogosCount();
                    if (!p.isLocked()) {
                        stats.unlockedPacks++;
                    }
                    if (p.isCompleted()) {
                        stats.completedPacks++;
                    }
                }
            }
            totalLogos += stats.totalLogos;
            stats.solvedLogos = Game.answers.getTypeAnswersCount(typeId);

            typeStats.add(stats);
        }
        return typeStats;
    }

    /**
     * List adapter that binds one TypesStats per row and keeps the looked-up views in a tag on
     * each row view.
     */
    public static class StatsAdapter extends ArrayAdapter {
        private Context context;
        /**
         * Holds TypesStats items and is read back by position in getView.
         */
        private ArrayList stats;

        public static class StatsViewHolder {
            public TextView regionText;
            public TextView unlockedText;
            public TextView completedText;
            public TextView logosHeaderText;
            public TextView packsHeaderText;
            public TextView solvedText;
            public TextView hintNoteText;
            public TextView percentText;
            public TextView hintsText;
        }

        public StatsAdapter(Fragment fragment, ArrayList<TypesStats> stats) {
            super(fragment.getActivity(), PrimaryResourceIds.layoutStatsItem, stats);
            this.context = fragment.getActivity();
            this.stats = stats;
        }

        /**
         * The percentage uses the same two-decimal rounding as the overall total, so 15 of 40
         * shows "37.5%". A type with 0 logos gives NaN.
         */
        private void bindStats(final TypesStats stats, StatsViewHolder holder) {
            holder.regionText.setText(stats.region);
            holder.unlockedText.setText(stats.unlockedPacks + "/" + stats.totalPacks);
            holder.completedText.setText(stats.completedPacks + "/" + stats.totalPacks);
            holder.solvedText.setText(stats.solvedLogos + "/" + stats.totalLogos);
            float ogPercentage = ((float)stats.solvedLogos)/stats.totalLogos;
            float percentage = Math.round(ogPercentage*10000f)/100f;
            holder.percentText.setText(percentage + "%" );
            // In multiple-choice mode the hints view is hidden instead of filled.
            if(ConfigManager.getInstance().isMultipleChoiceMode()) {
                holder.hintsText.setVisibility(View.GONE);
            } else {
                holder.hintsText.setText(stats.hintsUsed + "");
            }
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent){
            StatsAdapter.StatsViewHolder holder;
            // A recycled row already has its holder as the tag; a row without a tag is inflated
            // and bound fresh.
            if ( convertView!=null && convertView.getTag() != null) {
                holder = (StatsAdapter.StatsViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(PrimaryResourceIds.layoutStatsItem, parent, false);

                holder = new StatsAdapter.StatsViewHolder();
                holder.regionText = convertView.findViewById(ResourceIds.typeRegionName);
                holder.unlockedText = convertView.findViewById(ResourceIds.packsUnlockedValue);
                holder.completedText = convertView.findViewById(ResourceIds.packsCompletedValue);
                holder.logosHeaderText = convertView.findViewById(ResourceIds.logosLabel);
                holder.packsHeaderText = convertView.findViewById(ResourceIds.itemPacksUnlockedLabel);
                holder.hintNoteText = convertView.findViewById(ResourceIds.itemPacksCompletedLabel);
                holder.solvedText = convertView.findViewById(ResourceIds.typeLogosSolved);
                holder.percentText = convertView.findViewById(ResourceIds.typePercentage);
                holder.hintsText = convertView.findViewById(ResourceIds.typeHintsUsed);

                // The header labels are the same for every row, so they are only set when a row is
                // first inflated.
                holder.logosHeaderText.setText(
                        Strings.getString(SecondaryResourceIds.textLogosHeader).
                                replace("[object_plural]", Strings.getString(SecondaryResourceIds.objectPlural)));
                holder.packsHeaderText.setText(
                        Strings.getString(SecondaryResourceIds.textPacksHeader).
                                replace("[pack_object_plural]", Strings.getString(SecondaryResourceIds.packObjectPlural)));
                holder.hintNoteText.setText(
                        Strings
                                .getString(SecondaryResourceIds.textHintNote).replace("[pack_object_plural]", Strings.getString(SecondaryResourceIds.packObjectPlural)));

                // Stores the holder so later getView calls on this recycled view skip the lookups.
                convertView.setTag(holder);
            }
            TypesStats stats = (TypesStats) this.stats.get(pos);
            bindStats(stats, holder);
            return convertView;
        }
    }
}
