/*
 * Feeds a RecyclerView with multiplayer matches sorted into groups, with header and footer items
 * mixed into the same list as the matches. In MATCHES mode adapter position 0 is a stats row and
 * every list entry sits one position later; in VIEW_MORE_MATCHES mode positions equal list indexes
 * and rebuildList adds no group headers. The backing list may end in a null entry standing for a
 * loading spinner, which the paging methods add and remove and rebuildList puts back at the end
 * after reordering. Most mutators rebuild the list and call notifyDataSetChanged, while addMatch
 * and removeMatch work out exact positions for item-level notifications. Rows near expiry register
 * their time view with a self-restarting one-second timer that rewrites the text through
 * updateTimers, and the invite, play and rematch buttons pass a shared one-second click guard
 * before connecting to the socket.
 */
package app.match.ui;

import app.multiplayer.MatchListHelper;

import multiplayer.SocketManager;

import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import app.dialogs2.InviteDialog;

import navigation.Navigation;

import app.context.ColorIds;
import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.analytics.Analytics;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class MatchesAdapter extends RecyclerView.Adapter {
    /**
     * Log tag passed to every Logger.debug call in this adapter.
     */
    private static final String tag = "y";

    /**
     * MATCHES puts the stats row at position 0 and lets rebuildList add group headers;
     * VIEW_MORE_MATCHES has neither, and only in this mode does getItemViewType turn a null entry
     * into the loading row type 6.
     */
    public enum ListMode {
        MATCHES,
        VIEW_MORE_MATCHES
    }

    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Advanced by the timer once a second and reset to 0 when it reaches 8, so it cycles through 0
     * to 7; updateTimers switches long-lived rows between two texts at ticks 0 and 5.
     */
    private int tickCount = 0;
    private Navigation.Callback listener;
    private ListMode mode;
    /**
     * Maps a match id to the time TextView of the row bound to it, so updateTimers can reach the
     * view that now shows that match.
     */
    private HashMap timeViews = new HashMap();
    /**
     * Maps a match id to the match whose time text updateTimers rewrites each second;
     * bindMatchHolder fills it together with timeViews.
     */
    private HashMap expiringMatches = new HashMap();
    /**
     * Passed to MatchListHelper.addGroupHeaders on every rebuild; setMatches replaces it, and
     * appendMatches passes null here.
     */
    private HashMap groupCounts = new HashMap();
    private RecyclerView recyclerView;
    /**
     * Non-null while the repeating timer runs, which lets startTimer create at most one timer;
     * cancelRefreshTimer sets it back to null.
     */
    private CountDownTimer refreshTimer;
    /**
     * SystemClock.elapsedRealtime of the last click isClickAllowed accepted, in milliseconds.
     */
    private long lastClickTime = 0;
    /**
     * Backing list: matches, header and footer items, and possibly a trailing null for the
     * spinner; kept by reference, not copied.
     */
    private ArrayList matches;

    /**
     * Common supertype so onCreateViewHolder has one return type and bindHolder can dispatch with
     * instanceof.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the stats row at adapter position 0 in MATCHES mode, also used to show the empty
     * state.
     */
    public static class StatsHolder extends BaseHolder {
        private LTextView winsText;
        private LTextView lossesText;
        private LTextView accuracyText;
        private LTextView emptyText;
        private LImageView emptyIcon;
        private LTextView openButton;
        private LTextView startButton;

        public StatsHolder(View view) {
            super(view);
            winsText = (LTextView) view.findViewById(ResourceIds.winsText);
            lossesText = (LTextView) view.findViewById(ResourceIds.lossesText);
            accuracyText = (LTextView) view.findViewById(ResourceIds.accuracyText);
            emptyText = (LTextView) view.findViewById(ResourceIds.emptyText);
            emptyIcon = (LImageView) view.findViewById(ResourceIds.emptyIcon);
            openButton = (LTextView) view.findViewById(ResourceIds.openButton);
            startButton = (LTextView) view.findViewById(ResourceIds.startButton);
        }
    }

    public static class HeaderHolder extends BaseHolder {
        private LTextView titleText;
        private LImageView leftAccent;
        private LinearLayout rightAccent;

        public HeaderHolder(View view) {
            super(view);
            titleText = (LTextView) view.findViewById(ResourceIds.headerTitle);
            leftAccent = (LImageView) view.findViewById(ResourceIds.headerLeftAccent);
            rightAccent = (LinearLayout) view.findViewById(ResourceIds.headerRightAccent);
        }
    }

    public static class FooterHolder extends BaseHolder {
        public View footerView;

        public FooterHolder(View view) {
            super(view);
            footerView = view.findViewById(ResourceIds.footerView);
        }
    }

    /**
     * Views shared by every match row; subclasses add the buttons for their group.
     */
    public static abstract class MatchHolder extends BaseHolder {
        public ViewGroup rowContainer;
        public ImageView avatar;
        public ViewGroup detailsArea;
        public LTextView nameText;
        public AutoResizeTextView levelText;
        public LImageView statusIcon;
        public LTextView statusText;
        public LTextView timeText;
        public LTextView scoreText;
        public View divider;

        public MatchHolder(View view) {
            super(view);
            rowContainer = (ViewGroup) view.findViewById(ResourceIds.rowContainer);
            avatar = (ImageView) view.findViewById(ResourceIds.avatar);
            detailsArea = (ViewGroup) view.findViewById(ResourceIds.detailsArea);
            nameText = (LTextView) view.findViewById(ResourceIds.nameText);
            levelText = (AutoResizeTextView) view.findViewById(ResourceIds.levelText);
            statusIcon = (LImageView) view.findViewById(ResourceIds.statusIcon);
            statusText = (LTextView) view.findViewById(ResourceIds.statusText);
            timeText = (LTextView) view.findViewById(ResourceIds.timeText);
            scoreText = (LTextView) view.findViewById(ResourceIds.scoreText);
            divider = view.findViewById(ResourceIds.divider);
        }
    }

    /**
     * Holder for the spinner row; bindHolder binds nothing for its null entry, so its inherited
     * match views are left untouched.
     */
    public static class LoadingHolder extends MatchHolder {
        public ProgressBar spinner;

        public LoadingHolder(View view) {
            super(view);
            spinner = (ProgressBar) view.findViewById(ResourceIds.spinner);
        }
    }

    public static class RequestHolder extends MatchHolder {
        public TextView playButton;
        public LImageView cancelButton;

        public RequestHolder(View view) {
            super(view);
            playButton = (TextView) view.findViewById(ResourceIds.playButton);
            cancelButton = (LImageView) view.findViewById(ResourceIds.cancelButton);
        }
    }

    /**
     * Its invite button is read from the view with the playButton id, the same id RequestHolder
     * uses.
     */
    public static class ChallengeHolder extends MatchHolder {
        public TextView inviteButton;

        public ChallengeHolder(View view) {
            super(view);
            inviteButton = (TextView) view.findViewById(ResourceIds.playButton);
        }
    }

    public static class ResultHolder extends MatchHolder {
        TextView resultView;

        ResultHolder(View view) {
            super(view);
            resultView = (TextView) view.findViewById(ResourceIds.resultView);
        }
    }

    /**
     * The list passed in is kept by reference, and rebuildList reorders it in place straight away,
     * working with the initial empty groupCounts map.
     */
    public MatchesAdapter(Activity activity, FragmentManager fragmentManager, ListMode listMode, ArrayList matches) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.matches = matches;
        this.mode = listMode;
        rebuildList();
    }

    /**
     * Stops the one-second loop; clearing the field lets a later startTimer create a fresh timer.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Adds a loaded page: drops the trailing spinner if present, appends the page, removes
     * duplicates as judged by OpponentMatch's equals and hashCode, then hands the result to
     * setMatches, which rebuilds and redraws everything. No spinner is put back here.
     */
    public void appendMatches(ArrayList matches) {
        Logger.debug(tag, "paginateMatches");
        int totalMatches = this.matches.size();
        if (totalMatches > 0 && this.matches.get(totalMatches - 1) == null) {
            this.matches.remove(totalMatches - 1); //remove spinner
        }
        this.matches.addAll(matches);
        // A HashSet keeps no order, so the order seen on screen comes from the sort in
        // rebuildList.
        Set<OpponentMatch> newMatches = new HashSet(this.matches);
        // Passing null here replaces groupCounts, so the next rebuild hands null to
        // addGroupHeaders.
        setMatches(null, new ArrayList(newMatches));
    }

    /**
     * Takes the trailing null off the list right away, and posts the removal notice through
     * notifyRemoved so it is not sent during a layout pass.
     */
    public void removeLoadingSpinner() {
        Logger.debug(tag, "removeLoadingSpinner");
        int totalMatches = matches.size();
        if (totalMatches > 0 && matches.get(totalMatches - 1) == null) {
            matches.remove(totalMatches - 1); //remove spinner
            notifyRemoved(totalMatches - 1);
        }
    }

    /**
     * Positions start at 1 in MATCHES mode because adapter position 0 is the stats row, and at 0
     * in view-more mode. The first pass also counts
     * non-header, non-footer items per group, including the removed one.
     */
    public void removeMatch(String matchId) {
        HashMap countsByGroup = new HashMap();
        ListIterator listIterator = matches.listIterator();
        // Adapter position of the element being scanned; scanPosition starts at the same value for
        // the second pass.
        int position = isMatchesMode() ? 1 : 0;
        String removedGroup = "";
        int scanPosition = isMatchesMode() ? 1 : 0;
        int removedPosition = -1;
        while (listIterator.hasNext()) {
            OpponentMatch next = (OpponentMatch) listIterator.next();
            // The continue also skips position++, which does not matter because the null is the
            // last entry.
            if (next == null) {
                continue; // the trailing spinner entry
            }
            String id = next.getId();
            String group = next.getGroup();
            if (id != null) {
                // No break here: the loop must reach every element so countsByGroup is complete.
                if (id.equals(matchId)) {
                    listIterator.remove();
                    removedPosition = position;
                    removedGroup = group;
                }
            }
            if (!next.isHeaderItem() && !next.isFooterItem()) {
                if (countsByGroup.containsKey(group)) {
                    countsByGroup.put(group, Integer.valueOf(((Integer) countsByGroup.get(group)).intValue() + 1));
                } else {
                    countsByGroup.put(group, Integer.valueOf(1));
                }
            }
            // Still advances past the removed element, so removedPosition is its position before
            // removal.
            position++;
        }
        // The item is notified before the header and footer are removed, so those later positions
        // come from a separate scan over the already shortened list.
        if (removedPosition != -1) {
            notifyItemRemoved(removedPosition);
            Logger.debug(tag, "Item removed At Position: " + removedPosition);
        }
        int headerPosition = -1;
        int footerPosition = -1;
        // The header and footer of a group go when its last match is removed
        if (countsByGroup.containsKey(removedGroup) && ((Integer) countsByGroup.get(removedGroup)).intValue() <= 1) {
            // This scan runs on the list without the match and does not skip nulls, so
            // scanPosition matches positions after the item removal already notified.
            ListIterator groupIterator = matches.listIterator();
            while (groupIterator.hasNext()) {
                OpponentMatch groupMatch = (OpponentMatch) groupIterator.next();
                if (groupMatch != null && groupMatch.isHeaderItem() && groupMatch.getGroup().equals(removedGroup)) {
                    groupIterator.remove();
                    headerPosition = scanPosition;
                }
                if (groupMatch != null && groupMatch.isFooterItem() && groupMatch.getGroup().equals(removedGroup)) {
                    groupIterator.remove();
                    // If the header was taken out earlier in this same scan, the footer has moved
                    // up one place. Example in MATCHES mode with list [header A, footer A]: the
                    // header is found at 1, the footer at scanPosition 2 minus 1, so both notices
                    // go to position 1 in turn.
                    footerPosition = headerPosition != -1 ? scanPosition - 1 : scanPosition;
                }
                scanPosition++;
            }
        }
        if (headerPosition != -1) {
            notifyItemRemoved(headerPosition);
            Logger.debug(tag, "Header removed At Position: " + headerPosition);
        }
        if (footerPosition != -1) {
            notifyItemRemoved(footerPosition);
            Logger.debug(tag, "Footer removed At Position: " + footerPosition);
        }
    }

    /**
     * For each tracked match whose row view is known, picks a text from the remaining time in
     * milliseconds. Over one day: ticks 0 to 4 show the relative creation time and ticks 5 to 7
     * show expires-in with the largest unit, since only ticks 0 and 5 write. Up to one hour: a
     * compact countdown in the expiring color on every tick, e.g. 30 minutes left. Otherwise, or
     * when expired: the relative creation time in the normal color.
     */
    public void updateTimers() {
        for (Map.Entry entry : (Set<Map.Entry>) this.expiringMatches.entrySet()) {
            OpponentMatch match = (OpponentMatch) entry.getValue();
            LTextView textView = (LTextView) this.timeViews.get(entry.getKey());
            if (textView != null) {
                String relativeTime = AppUtils.getRelativeTime(match.getCreatedAtDiff());
                long remaining = match.getExpiresAtDiff();
                // 86400000 ms is one day; 3600000 ms below is one hour.
                if (remaining > 86400000) {
                    if (this.tickCount == 0) {
                        textView.setText(relativeTime);
                        textView.setTextColor(Strings.getColor(ColorIds.timeText));
                    } else if (this.tickCount == 5) {
                        textView.setText(String.format(Strings.getString(SecondaryResourceIds.expiresInFormat), AppUtils.formatLargestUnit(remaining)));
                        textView.setTextColor(Strings.getColor(ColorIds.timeText));
                    }
                } else if (remaining <= 0 || remaining > 3600000) {
                    textView.setText(relativeTime);
                    textView.setTextColor(Strings.getColor(ColorIds.timeText));
                } else {
                    textView.setText(String.format(Strings.getString(SecondaryResourceIds.expiresInFormat), AppUtils.formatDurationCompact(remaining)));
                    textView.setTextColor(Strings.getColor(ColorIds.timeTextExpiring));
                }
            }
        }
    }

    /**
     * Adds the spinner entry only when the list is not empty and does not already end in one, so
     * at most one is ever added; the new index equals the old size.
     */
    public void addLoadingSpinner() {
        Logger.debug(tag, "setLoadingSpinner");
        int totalMatches = this.matches.size();
        if (totalMatches > 0 && this.matches.get(totalMatches - 1) != null) {
            this.matches.add(null); //add spinner
            notifyInserted(totalMatches);
        }
    }

    public void setListener(Navigation.Callback callback) {
        this.listener = callback;
    }

    /**
     * A CountDownTimer of one second with an empty onTick; onFinish advances tickCount, rewrites
     * the timers and calls start() again, giving a loop that runs until cancelRefreshTimer. Calls
     * while a timer exists do nothing, so every bind can call this.
     */
    public void startTimer() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    MatchesAdapter.this.tickCount++;
                    if (MatchesAdapter.this.tickCount == 8) {
                        MatchesAdapter.this.tickCount = 0;
                    }
                    MatchesAdapter.this.updateTimers();
                    start();
                }
            }.start();
        }
    }

    /**
     * index starts at 1, so position - 1 is the list index: a match at list index 2 gives position
     * 3 and set(2). A found match is replaced and the whole list redrawn; an unknown id goes to
     * addMatch for its insert notifications.
     */
    public void updateMatch(OpponentMatch match) {
        int position = -1;
        boolean found = false;
        int index = 1;
        for (Object item : matches) {
            OpponentMatch current = (OpponentMatch) item;
            if (current != null && current.getId() != null && current.getId().equals(match.getId())) {
                found = true;
                position = index;
                break;
            }
            index++;
        }
        if (found) {
            matches.set(position - 1, match); // the row shows the match as it is now
            refresh();
        } else {
            addMatch(match);
        }
    }

    /**
     * Takes the caller's list as the backing list, then rebuilds and redraws everything;
     * groupCounts may be null, as appendMatches passes.
     */
    public void setMatches(HashMap groupCounts, ArrayList matches) {
        Logger.debug(tag, "updateMatches");
        this.matches = matches;
        this.groupCounts = groupCounts;
        refresh();
    }

    /**
     * Writes the new status onto the opponent object held by every match whose single opponent has
     * the given id, then redraws once if any matched; spinner nulls and matches without a single
     * opponent are skipped.
     */
    public void updateStatus(StatusObject statusObject) {
        boolean changed = false;
        for (Object item : matches) {
            OpponentMatch opponentMatch = (OpponentMatch) item;
            MPPlayer singleOpponent = opponentMatch != null ? MPPlayer.getSingleOpponent(opponentMatch.getOpponents()) : null;
            if (singleOpponent != null && singleOpponent.getId().equals(statusObject.getId())) {
                singleOpponent.setStatus(statusObject.getStatus());
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * The extra item in MATCHES mode is the stats row, so an empty list still shows one row, which
     * bindStatsHolder draws in its empty state.
     */
    @Override
    public int getItemCount() {
        if (isMatchesMode()) {
            return matches.size() + 1;
        }
        return matches.size();
    }

    /**
     * Returns the view types onCreateViewHolder builds: 1 stats, 2 header, 7 footer, 6 loading,
     * then 3 for Progress, 5 for Finished and 4 for Requests rows. Any other group yields -1,
     * which has no case in onCreateViewHolder. Example: MATCHES position 3 reads list index 2.
     */
    @Override
    public int getItemViewType(int position) {
        OpponentMatch match = null;
        if (isMatchesMode()) {
            if (position == 0) {
                return 1;
            }
            match = (OpponentMatch) matches.get(position - 1);
            if (match.isHeaderItem()) {
                return 2;
            }
            if (match.isFooterItem()) {
                return 7;
            }
        } else if (matches.get(position) == null) {
            return 6;
        } else {
            match = (OpponentMatch) matches.get(position);
        }
        String group = match.getGroup();
        int groupIndex = -1;
        switch (group) {
            case "Progress":
                groupIndex = 0;
                break;
            case "Finished":
                groupIndex = 1;
                break;
            case "Requests":
                groupIndex = 2;
                break;
        }
        switch (groupIndex) {
            case 0:
                return 3;
            case 1:
                return 5;
            case 2:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Kept so notifyInserted and notifyRemoved can post to the view and check isComputingLayout.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((BaseHolder) viewHolder, position);
    }

    /**
     * Binds nothing while User.getInstance() returns null; the stats row is handled before any
     * list lookup, and a null entry, the spinner, is left unbound. Example: MATCHES position 3
     * reads list index 2.
     */
    public void bindHolder(BaseHolder baseHolder, int position) {
        User instance = User.getInstance();
        if (instance != null) {
            if (baseHolder instanceof StatsHolder) {
                bindStatsHolder((StatsHolder) baseHolder, instance);
                return;
            }
            OpponentMatch match = (OpponentMatch) matches.get(isMatchesMode() ? position - 1 : position);
            if (match != null) {
                if (baseHolder instanceof HeaderHolder) {
                    bindHeaderHolder((HeaderHolder) baseHolder, match, position);
                } else if (baseHolder instanceof FooterHolder) {
                    bindFooterHolder((FooterHolder) baseHolder, match, position);
                } else if (baseHolder instanceof MatchHolder) {
                    bindMatchHolder(baseHolder, position, match);
                }
            }
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                return new StatsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutStats, viewGroup, false));
            case 2:
                return new HeaderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutHeader, viewGroup, false));
            case 3:
                return new ChallengeHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutChallenge, viewGroup, false));
            case 4:
                return new RequestHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutRequest, viewGroup, false));
            case 5:
                return new ResultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutResult, viewGroup, false));
            case 6:
                return new LoadingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutLoading, viewGroup, false));
            case 7:
                return new FooterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.layoutFooter, viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * Accuracy is correct * 100 / (correct + wrong), computed in float and widened to double: 7
     * correct and 3 wrong give 70.0, shown as "70%". With no answers the "0%" default avoids
     * dividing by zero.
     */
    private void bindStatsHolder(StatsHolder statsHolder, User user) {
        statsHolder.winsText.setText(String.valueOf(user.getMpStats().getTotalWins()));
        statsHolder.lossesText.setText(String.valueOf(user.getMpStats().getTotalLosses()));
        int totalQuestions = user.getMpStats().getTotalCorrect() + user.getMpStats().getTotalWrong();
        String formattedAccuracy = "0%";
        if (totalQuestions > 0) {
            double accuracy = ((user.getMpStats().getTotalCorrect() * 100.0f) / ((float) totalQuestions));
            formattedAccuracy = formatPercent(accuracy) + "%";
        }
        statsHolder.accuracyText.setText(formattedAccuracy);

        // Opens the invite dialog only when no visible InviteDialog is found, so repeated taps do
        // not stack dialogs.
        statsHolder.openButton.setOnClickListener(view -> {
            if (findViewMoreFragment() == null) {
                AchievementDialogs.showInviteDialog(fragmentManager);
            }
        });

        statsHolder.startButton.setOnClickListener(view -> {
            trackMatchStart();
            startNewMatch();
        });

        // Any entry counts, spinner or header included. With none the row fills the list height
        // and shows the empty message with its [start_game] placeholder replaced.
        if (matches.size() > 0) {
            statsHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            statsHolder.emptyText.setVisibility(View.GONE);
            statsHolder.emptyIcon.setVisibility(View.GONE);
        } else {
            statsHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            statsHolder.emptyText.setVisibility(View.VISIBLE);
            statsHolder.emptyText.setText(Strings.getString(SecondaryResourceIds.emptyMatchesMessage).replace("[start_game]", Strings.getString(SecondaryResourceIds.startGame)));
            statsHolder.emptyIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title and both accents are chosen by AppUtils from the group name.
     */
    private void bindHeaderHolder(HeaderHolder headerHolder, OpponentMatch opponentMatch, int position) {
        headerHolder.titleText.setText(AppUtils.getStatusText(opponentMatch.getGroup()));
        headerHolder.rightAccent.setBackground(AppUtils.getProgressDrawable(opponentMatch.getGroup()));
        headerHolder.leftAccent.setBackground(AppUtils.getStatusIcon(opponentMatch.getGroup()));
    }

    /**
     * Starts each row with the relative creation time in the normal color, then, for rows other
     * than results, picks by remaining milliseconds: over a day registers the row for the
     * alternating timer text, one hour to one day shows a fixed expires-in text, under an hour
     * shows a compact countdown and registers it. An expired match keeps the creation time.
     */
    private void bindMatchHolder(BaseHolder baseHolder, int position, OpponentMatch opponentMatch) {
        MatchHolder matchHolder = (MatchHolder) baseHolder;
        MPPlayer singleOpponent = MPPlayer.getSingleOpponent(opponentMatch.getOpponents());
        String formattedTime = AppUtils.getRelativeTime(opponentMatch.getCreatedAtDiff());
        matchHolder.timeText.setText(formattedTime);
        matchHolder.timeText.setTextColor(Strings.getColor(ColorIds.timeText));
        // Drops the mapping that pointed an earlier match's id at this recycled view, so
        // updateTimers does not write that match's time into this row.
        this.timeViews.values().remove(matchHolder.timeText);
        if (!(baseHolder instanceof ResultHolder)) {
            long remaining = opponentMatch.getExpiresAtDiff();
            if (remaining > 86400000L) {
                this.timeViews.put(opponentMatch.getId(), matchHolder.timeText);
                this.expiringMatches.put(opponentMatch.getId(), opponentMatch);
                startTimer();
            } else if (remaining > 3600000L && remaining <= 86400000L) {
                // Example: 5 hours left gives expires-in with the largest unit, in the expiring
                // color, and no timer.
                String timeLeft = AppUtils.formatLargestUnit(remaining);
                matchHolder.timeText.setText(String.format(Strings.getString(SecondaryResourceIds.expiresInFormat), timeLeft));
                matchHolder.timeText.setTextColor(Strings.getColor(ColorIds.timeTextExpiring));
            } else if (remaining > 0) {
                String timeLeftCompact = AppUtils.formatDurationCompact(remaining);
                matchHolder.timeText.setText(String.format(Strings.getString(SecondaryResourceIds.expiresInFormat), timeLeftCompact));
                matchHolder.timeText.setTextColor(Strings.getColor(ColorIds.timeTextExpiring));
                this.timeViews.put(opponentMatch.getId(), matchHolder.timeText);
                this.expiringMatches.put(opponentMatch.getId(), opponentMatch);
                startTimer();
            }
        }

        if (matchHolder instanceof RequestHolder) {
            bindRequestHolder((RequestHolder) baseHolder, opponentMatch, singleOpponent);
        } else if (matchHolder instanceof ChallengeHolder) {
            bindChallengeHolder((ChallengeHolder) baseHolder, opponentMatch, singleOpponent);
        } else if (matchHolder instanceof ResultHolder) {
            ResultHolder resultHolder = (ResultHolder) baseHolder;
            // The single opponent is passed as both players: the first decides the draw text and
            // the dummy check, the second is challenged on rematch.
            bindFinishedHolder(resultHolder, opponentMatch, singleOpponent, singleOpponent);
        }

        // isGroupEnd receives the list index of the next entry: in MATCHES mode the adapter
        // position already equals it, since the current entry is at position - 1; in view-more
        // mode it is position + 1.
        int defaultDrawable = isGroupEnd(opponentMatch, matches, isMatchesMode() ? position : position + 1) ? DrawableIds.rowBackgroundLast : DrawableIds.rowBackgroundMiddle;
        // Position 0 in view-more mode is the first match, so it gets the first or first-and-last
        // background.
        if (isFirstPosition(position) && isViewMoreMode()) {
            defaultDrawable = isGroupEnd(opponentMatch, matches, isMatchesMode() ? position : position + 1) ? DrawableIds.rowBackgroundFirstLast : DrawableIds.rowBackgroundFirst;
        }
        matchHolder.rowContainer.setBackground(Strings.getDrawable(defaultDrawable));

        // Clears any row click from a previous bind; only the details area opens the match.
        matchHolder.itemView.setOnClickListener(null);
        matchHolder.nameText.setText(singleOpponent.getName());
        matchHolder.scoreText.setText(opponentMatch.getMyWins() + " - " + opponentMatch.getMyLosses());
        MPPlayer.setProfileRoundImageView(matchHolder.avatar, singleOpponent.getPicture(), 100);
        MPPlayer.setPlayerStatus(matchHolder.statusIcon, singleOpponent.getStatus());
        MPPlayer.setPlayerLevel(matchHolder.levelText, singleOpponent.getLevel());
        matchHolder.detailsArea.setOnClickListener(view -> openMatch(opponentMatch));
    }

    /**
     * Builds the invite from the match id, the match and the opponent as creator. The button is
     * hidden first and shown only for a playable match, which then shows the active status; every
     * bind sets visibility because holders are reused.
     */
    private void bindChallengeHolder(ChallengeHolder challengeHolder, OpponentMatch opponentMatch, MPPlayer player) {
        MatchInviteObject matchInviteObject = new MatchInviteObject(opponentMatch.getId());
        matchInviteObject.setOpponentMatch(opponentMatch);
        matchInviteObject.setCreator(player);
        String title = String.format(Strings.getString(SecondaryResourceIds.pendingStatus));
        challengeHolder.inviteButton.setVisibility(View.GONE);
        if (opponentMatch.isPlayable()) {
            title = String.format(Strings.getString(SecondaryResourceIds.activeStatus));
            AppUtils.setCompoundDrawableSize(challengeHolder.inviteButton, (int) Strings.getDimen(DimenRes.compoundIconWidth), (int) Strings.getDimen(DimenRes.compoundIconHeight));
            challengeHolder.inviteButton.setVisibility(View.VISIBLE);
            challengeHolder.inviteButton.setOnClickListener(view -> {
                if (isClickAllowed()) {
                    // After the click guard, the socket connects with a network check and the
                    // invite dialog opens in its callback.
                    SocketManager.getInstance().connectWithNetworkCheck(activity, true,
                            () -> AchievementDialogs.showMatchInvite(fragmentManager, matchInviteObject));
                }
            });
        } else {
            challengeHolder.inviteButton.setVisibility(View.GONE);
        }
        challengeHolder.statusText.setText(title);
    }

    /**
     * Starts as a loss; if the winners include the current user it is a win, and if they also
     * include the opponent it becomes a draw that keeps the win color. Example: winners holding
     * both ids shows the draw text in the win color. The rematch button is hidden for a dummy
     * opponent.
     */
    private void bindFinishedHolder(ResultHolder resultHolder, OpponentMatch opponentMatch, MPPlayer player1, MPPlayer player2) {
        String text;
        int color;
        text = Strings.getString(SecondaryResourceIds.matchLost);
        color = Strings.resources().getColor(ColorIds.matchLost);
        if (opponentMatch.getWinners().contains(User.getInstance().getId())) {
            text = Strings.getString(SecondaryResourceIds.matchWon);
            color = Strings.resources().getColor(ColorIds.matchWon);
            if (opponentMatch.getWinners().contains(player1.getId())) {
                text = Strings.getString(SecondaryResourceIds.matchDraw);
            }
        }
        resultHolder.statusText.setText(text);
        resultHolder.statusText.setTextColor(color);

        resultHolder.resultView.setVisibility(View.GONE);
        if (!player1.isDummyPlayer()) {
            AppUtils.setCompoundDrawableSize(resultHolder.resultView, (int) Strings.getDimen(DimenRes.compoundIconWidth), (int) Strings.getDimen(DimenRes.compoundIconHeight));
            resultHolder.resultView.setVisibility(View.VISIBLE);
            resultHolder.resultView.setOnClickListener(view -> {
                if (isClickAllowed()) {
                    // The challenge dialog, the analytics event and listener.onMatchStarted all
                    // wait for the socket connection.
                    SocketManager.getInstance().connectWithNetworkCheck(activity, true, () -> {
                        AchievementDialogs.showChallengeDialog(fragmentManager, player2);
                        trackRematch();
                        if (listener != null) {
                            listener.onMatchStarted();
                        }
                    });
                }
            });
        }
    }

    /**
     * The status text is the active status for every request. The cancel button appears only for a
     * cancellable match and opens the cancel dialog without the click guard; the play button
     * appears only for a playable match.
     */
    private void bindRequestHolder(RequestHolder requestHolder, OpponentMatch opponentMatch, MPPlayer player) {
        MatchInviteObject matchInviteObject = new MatchInviteObject(opponentMatch.getId());
        matchInviteObject.setOpponentMatch(opponentMatch);
        matchInviteObject.setCreator(player);
        String waitingText = String.format(Strings.getString(SecondaryResourceIds.activeStatus));
        requestHolder.statusText.setText(waitingText);
        if (opponentMatch.isCancellable()) {
            requestHolder.cancelButton.setVisibility(View.VISIBLE);
            requestHolder.cancelButton.setOnClickListener(view ->
                    AchievementDialogs.cancelMatch(fragmentManager, opponentMatch.getId()));
        } else {
            requestHolder.cancelButton.setVisibility(View.GONE);
        }
        if (opponentMatch.isPlayable()) {
            AppUtils.setCompoundDrawableSize(requestHolder.playButton, (int) Strings.getDimen(DimenRes.compoundIconWidth), (int) Strings.getDimen(DimenRes.compoundIconHeight));
            requestHolder.playButton.setVisibility(View.VISIBLE);
            requestHolder.playButton.setOnClickListener(view -> {
                if (isClickAllowed()) {
                    SocketManager.getInstance().connectWithNetworkCheck(activity, true, () -> {
                        AchievementDialogs.showMatchInvite(fragmentManager, matchInviteObject);
                        if (listener != null) {
                            listener.onMatchStarted();
                        }
                    });
                }
            });
            // Returns so the hide below runs only for matches that cannot be played.
            return;
        }
        requestHolder.playButton.setVisibility(View.GONE);
    }

    /**
     * Uses connect rather than connectWithNetworkCheck, and shows the start dialog once connected.
     */
    private void startNewMatch() {
        SocketManager.getInstance().connect(activity, () ->
                AchievementDialogs.showStartGame(fragmentManager));
    }

    private void bindFooterHolder(FooterHolder footerHolder, OpponentMatch opponentMatch, int position) {
        // footerView is null when the inflated layout has no view with that id, as findViewById
        // returns then.
        if (footerHolder.footerView != null) {
            footerHolder.footerView.setOnClickListener(view ->
                    openGroup(opponentMatch.getGroup()));
        }
    }

    private void openMatch(OpponentMatch opponentMatch) {
        AchievementDialogs.showMatchDetails(fragmentManager, opponentMatch);
    }

    private void openGroup(String group) {
        AchievementDialogs.showGroupDialog(fragmentManager, group);
    }

    /**
     * Full rebuild with a dataset-wide notice, so no item animations run.
     */
    private void refresh() {
        rebuildList();
        notifyDataSetChanged();
    }

    /**
     * Filters, adds headers in MATCHES mode, then sorts, so header items are ordered together with
     * the matches.
     */
    private void rebuildList() {
        // The spinner's null entry is taken out while the helpers run and put back at the end.
        boolean spinner = this.matches.remove(null);
        MatchListHelper.filterActiveMatches(this.matches);
        if (!isViewMoreMode()) {
            MatchListHelper.addGroupHeaders(this.matches, this.groupCounts);
        }
        MatchListHelper.sortMatches(this.matches);
        if (spinner) {
            this.matches.add(null);
        }
    }

    /**
     * Both analytics events are skipped when no activity was given.
     */
    private void trackMatchStart() {
        if (this.activity != null) {
            Analytics.logEvent(this.activity, "mp_match_start", "source", "matches_screen");
        }
    }

    private void trackRematch() {
        if (this.activity != null) {
            Analytics.logEvent(this.activity, "mp_rematch", "source", "matches_screen");
        }
    }

    /**
     * Rejects a click less than 1000 ms after the last accepted one; rejected clicks do not move
     * the mark. Example: accepted at 5000 ms, a tap at 5600 is refused and one at 6000 is allowed.
     * The mark is shared by every guarded button.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
            return false;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Whole values print without a fraction, 70.0 as "70"; others go to AppUtils.roundDouble with
     * one decimal place.
     */
    private static String formatPercent(double value) {
        if (value == Math.round(value) && !Double.isInfinite(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(AppUtils.roundDouble(value, 1));
    }

    /**
     * Unknown group names get the Requests drawable.
     */
    public static Drawable groupDrawable(String group) {
        switch (group) {
            case "Progress": return Strings.getDrawable(DrawableIds.groupProgress);
            case "Finished": return Strings.getDrawable(DrawableIds.groupFinished);
            case "Requests": return Strings.getDrawable(DrawableIds.groupRequests);
            default: return Strings.getDrawable(DrawableIds.groupRequests);
        }
    }

    /**
     * Looks up a visible fragment by the InviteDialog simple class name and returns it only when
     * it really is an InviteDialog.
     */
    private InviteDialog findViewMoreFragment() {
        Fragment fragment = AppUtils.findVisibleFragment(fragmentManager, InviteDialog.class.getSimpleName());
        return (fragment instanceof InviteDialog) ? (InviteDialog) fragment : null;
    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * A header never ends a group. The row is the group's last when the next index is past the
     * list end, the next entry is null or a header, or the next entry's group differs. Example: in
     * [A1, A2, B1], A2 ends group A and A1 does not.
     */
    private boolean isGroupEnd(OpponentMatch match, ArrayList matches, int nextIndex) {
        if (match.isHeaderItem()) {
            return false;
        }
        if (matches.size() > nextIndex) {
            OpponentMatch m = (OpponentMatch) matches.get(nextIndex);
            if (m != null) {
                if (m.isHeaderItem()) {
                    return true;
                }
                return !m.getGroup().equals(match.getGroup());
            }
        }
        return true;
    }

    private boolean isMatchesMode() {
        return this.mode.equals(ListMode.MATCHES);
    }

    private boolean isViewMoreMode() {
        return this.mode.equals(ListMode.VIEW_MORE_MATCHES);
    }

    /**
     * Does nothing before the adapter is attached. While the RecyclerView is computing layout the
     * notice is posted again, so it waits until layout is done.
     */
    private void notifyInserted(int position) {
        Logger.debug(tag, "notifyAdapterForItemInserted: " + position);
        if (this.recyclerView != null) {
            this.recyclerView.post(() -> {
                if (!MatchesAdapter.this.recyclerView.isComputingLayout()) {
                    MatchesAdapter.this.notifyItemInserted(position);
                } else {
                    MatchesAdapter.this.notifyInserted(position);
                }
            });
        }
    }

    /**
     * Same retry as notifyInserted, for removals.
     */
    private void notifyRemoved(int position) {
        Logger.debug(tag, "notifyAdapterForItemRemoved");
        if (this.recyclerView != null) {
            this.recyclerView.post(() -> {
                if (!MatchesAdapter.this.recyclerView.isComputingLayout()) {
                    MatchesAdapter.this.notifyItemRemoved(position);
                } else {
                    MatchesAdapter.this.notifyRemoved(position);
                }
            });
        }
    }

    /**
     * Checks for an existing header and an existing entry before adding, so a match already
     * present is only marked changed. After the rebuild the new positions are counted past the
     * stats row in MATCHES mode. The header is notified only if it was created by this call.
     */
    public void addMatch(OpponentMatch opponentMatch) {
        int headerPosition = -1;
        int itemPosition = -1;
        boolean isHeaderAdded = false;
        boolean isSelfAdded = false;
        // One pass finds whether a header for the match's group already exists and whether an
        // entry with the same id is present.
        for (Object item : matches) {
            OpponentMatch next = (OpponentMatch) item;
            if (next != null && next.isHeaderItem()) {
                if (next.getGroup().equals(opponentMatch.getGroup())) {
                    isHeaderAdded = true;
                }
            }
            if (next != null && !TextUtils.isEmpty(next.getId()) && next.getId().equals(opponentMatch.getId())) {
                isSelfAdded = true;
            }
        }
        if (!isSelfAdded) {
            // An existing entry with the same id is kept as it is; only a new match is appended.
            matches.add(opponentMatch);
        }
        // The rebuild can move the match and add its header, so positions come from the scan below
        // rather than the append index.
        rebuildList();
        if (isMatchesMode()) {
            notifyItemChanged(0); // the stats row leaves its empty state
        }

        // If rebuildList filtered the match out, itemPosition stays -1 and no item notice is sent.
        int position = isMatchesMode() ? 1 : 0;
        for (Object item : matches) {
            OpponentMatch current = (OpponentMatch) item;
            String id = current != null ? current.getId() : null;
            if (!TextUtils.isEmpty(id) && id.equals(opponentMatch.getId())) {
                itemPosition = position;
            }
            // Example: the first Requests match added in MATCHES mode; if the rebuilt list starts
            // with its new header, the header sits at 1 and the match at 2, so the header insert
            // is sent before the item insert.
            if (!isHeaderAdded && current != null && current.isHeaderItem() && current.getGroup().equals(opponentMatch.getGroup())) {
                headerPosition = position;
            }
            position++;
        }
        if (headerPosition != -1) {
            notifyItemInserted(headerPosition);
            Logger.debug(tag, "Header inserted At Position: " + headerPosition);
        }
        if (itemPosition != -1) {
            // A match that was already present is reported as changed, not inserted.
            if (isSelfAdded) {
                notifyItemChanged(itemPosition);
                Logger.debug(tag, "Item Changed At Position: " + itemPosition);
                return;
            }
            notifyItemInserted(itemPosition);
            Logger.debug(tag, "Item inserted At Position: " + itemPosition);
        }
    }
}
