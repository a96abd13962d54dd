/*
 * Builds the sectioned list of matches against one opponent: items are restricted to the Requests,
 * Progress and Finished groups, given one header per non-empty group, and sorted so each header
 * leads its group. The constructor and setMatches run the same three steps in place on the
 * caller's list, in the order keepKnownGroups, addGroupHeaders, sortByGroup, before any binding.
 * getItemViewType picks a header, invite, playable or result layout from the group and whether the
 * id is empty, onCreateViewHolder inflates the matching holder, and bindItem fills it using the
 * current user and the opponent. Accept and cancel taps go to the socket manager, dialogs and the
 * owning fragment.
 */
package app.match.ui;

import multiplayer.SocketManager;

import app.core2.TimeFormatter;
import app.core2.AppUtils;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import app.dialogs2.MatchDetailsFragment;

import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

@SuppressWarnings("unchecked")
public class MatchListAdapter extends RecyclerView.Adapter {
    /**
     * Current user, used to pick this side's score and to check for a win.
     */
    private User user;
    /**
     * Opponent shown on every row: its name in texts, its id for score and draw checks.
     */
    private MPPlayer player;
    /**
     * Shared with the caller and changed in place by the three list steps.
     */
    private ArrayList matches;
    private MatchDetailsFragment fragment;
    /**
     * Taken from the fragment once in the constructor and passed to the network check on accept.
     */
    private Activity activity;

    public MatchListAdapter(MatchDetailsFragment m, MPPlayer p, ArrayList list) {
        player = p;
        user = User.getInstance();
        fragment = m;
        activity = fragment.getActivity();
        matches = list;
        // Unknown groups are dropped first because the later steps call equals and switch on
        // getGroup, which would fail on a null group.
        keepKnownGroups(matches);
        // Headers are appended at the end of the list; the sort that follows moves each to the top
        // of its group.
        addGroupHeaders(matches);
        sortByGroup(matches);
    }

    /**
     * Makes headers and match groups correspond one to one. Example: items [Progress match,
     * Finished header] give matchGroups [Progress] and headerGroups [Finished]; a Progress header
     * is appended and the Finished header is removed, since Finished has no matches. New headers
     * land at the end, so sortByGroup must run afterwards.
     */
    private void addGroupHeaders(ArrayList list) {
        ArrayList matchGroups = new ArrayList<>();
        ArrayList headerGroups = new ArrayList<>();
        for (Object item : list) {
            Match match = (Match) item;
            String currentGroup = match.getGroup();
            boolean isHeaderFound = match.isHeaderItem();
            if (isHeaderFound) {
                if (!headerGroups.contains(currentGroup)) {
                    headerGroups.add(currentGroup);
                }
            } else {
                if (!matchGroups.contains(currentGroup)) {
                    matchGroups.add(currentGroup);
                }
            }
        }
        // Add missing match groups headers
        for (Object item : matchGroups) {
            String group = (String) item;
            if (!headerGroups.contains(group)) {
                // A header is a bare Match with only a group and the header flag; no id is set
                // here, and getItemViewType picks the header layout only when the id is empty.
                Match match = new Match();
                match.setGroup(group);
                match.setHeaderItem(true);
                list.add(match);
                headerGroups.add(group);
            }
        }
        // Remove empty headers
        for (Object item : headerGroups) {
            String group = (String) item;
            if (!matchGroups.contains(group)) {
                // Removes every header item of the empty group, duplicates included.
                ListIterator iterator = list.listIterator();
                while (iterator.hasNext()) {
                    Match m = (Match) iterator.next();
                    if (m.isHeaderItem() && m.getGroup().equals(group)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Drops any item, header or not, whose group is null or differs from the three exact,
     * case-sensitive names.
     */
    private void keepKnownGroups(ArrayList list) {
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Match match = (Match) iterator.next();
            String group = match.getGroup();
            if (group == null || (!group.equals("Requests") && !group.equals("Progress") && !group.equals("Finished"))) {
                iterator.remove();
            }
        }
    }

    /**
     * Localized section title for a header row; an unknown group yields an empty title.
     */
    private String groupTitle(String group) {
        switch (group) {
            case "Requests":
                return Strings.getString(SecondaryResourceIds.requestsTitle);
            case "Progress":
                return Strings.getString(SecondaryResourceIds.progressTitle);
            case "Finished":
                return Strings.getString(SecondaryResourceIds.finishedTitle);
            default:
                return "";
        }
    }

    // Groups ordered Requests, Progress, Finished; each header leads its group,
    // playable matches come first in Progress, then newest first.
    private void sortByGroup(ArrayList list) {
        // Different groups compare by rank, so any Requests item sorts before any Progress or
        // Finished item. Example within Progress: a playable match sorts before a non-playable one
        // whatever the dates; two non-playable ones with createdAt 200 and 100 give
        // Long.compare(100, 200) = -1, so the 200 one comes first.
        Collections.sort(list, (Match row1, Match row2) -> {
            int result = 0;
            String currentGroup = row1.getGroup();
            String nextGroup = row2.getGroup();
            if (!currentGroup.equals(nextGroup)) {
                if (currentGroup.equals("Requests")) {
                    result = -1;
                } else if (nextGroup.equals("Requests")) {
                    result = 1;
                } else if (currentGroup.equals("Progress")) {
                    result = -1;
                } else if (nextGroup.equals("Progress")) {
                    result = 1;
                } else if (currentGroup.equals("Finished")) {
                    result = -1;
                } else if (nextGroup.equals("Finished")) {
                    result = 1;
                }

            } else {
                // A header sorts before a non-header of its own group whichever side it is passed
                // on.
                if (!row1.isHeaderItem()) {
                    if (row2.isHeaderItem()) {
                        result = 1;
                    } else {
                        if (currentGroup.equals("Progress")) {
                            if (row1.isPlayable() != row2.isPlayable()) {
                                result = row1.isPlayable() ? -1 : 1;
                            } else {
                                result = Long.compare(row2.getCreatedAt(), row1.getCreatedAt());
                            }
                        } else {
                            result = Long.compare(row2.getCreatedAt(), row1.getCreatedAt());
                        }
                    }
                } else {
                    result = -1;
                }
            }
            return result;
        });
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * The layout follows whether the id is empty, not isHeaderItem: an empty or null id gives
     * header type 0; otherwise Requests gives 2 (invite), Progress 1 (playable) and Finished 3
     * (result). Any other group gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        Match match = (Match) matches.get(position);
        String group = match.getGroup();
        switch (group) {
            case "Requests":
                if (TextUtils.isEmpty(match.getId())) {
                    return 0;
                } else {
                    return 2;
                }
            case "Progress":
                if (TextUtils.isEmpty(match.getId())) {
                    return 0;
                } else {
                    return 1;
                }
            case "Finished":
                if (TextUtils.isEmpty(match.getId())) {
                    return 0;
                } else {
                    return 3;
                }
            default:
                return -1;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 to 3 have a layout; any other view type returns null.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new HeaderViewHolder(LayoutInflater.
                        from(parent.getContext()).inflate(PrimaryResourceIds.matchHeaderItem, parent, false));
                break;
            case 1:
                viewHolder = new PlayableViewHolder(LayoutInflater.
                        from(parent.getContext()).inflate(PrimaryResourceIds.matchPlayableItem, parent, false));
                break;
            case 2:
                viewHolder = new InviteViewHolder(LayoutInflater.
                        from(parent.getContext()).inflate(PrimaryResourceIds.matchInviteItem, parent, false));
                break;
            case 3:
                viewHolder = new ResultViewHolder(LayoutInflater.
                        from(parent.getContext()).inflate(PrimaryResourceIds.matchResultItem, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * Runs the same pipeline as the constructor on the new list, then redraws every row.
     */
    public void setMatches(ArrayList list) {
        matches = list;
        keepKnownGroups(matches);
        addGroupHeaders(matches);
        sortByGroup(matches);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder baseHolder, int position) {
        // Dispatch is by holder class, which follows from the view type chosen for this position.
        Match match = (Match) matches.get(position);

        if (baseHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) baseHolder;
            holder.title.setText(groupTitle(match.getGroup()));
            // The header icon is optional; a header layout without that view leaves it null from
            // findViewById.
            if (holder.icon != null) {
                holder.icon.setBackground(MatchesAdapter.groupDrawable(match.getGroup()));
            }
        } else if (baseHolder instanceof InviteViewHolder) {
            final InviteViewHolder holder = (InviteViewHolder) baseHolder;

            String duration = TimeFormatter.format(match.getExpiresAtDiff(), 2);
            holder.dateText.setText(String.format(Strings.getString(SecondaryResourceIds.timeLeftFormat), duration));

            holder.inviteText.setText(String.format(Strings.getString(SecondaryResourceIds.opponentNameFormat), player.getName()));
            holder.statusText.setText(Strings.getString(SecondaryResourceIds.playableStatus));

            AppUtils.setCompoundDrawableSize(holder.acceptButton, (int) Strings.getDimen(DimenRes.compoundIconWidth),
                    (int) Strings.getDimen(DimenRes.compoundIconHeight));

            // Accepting first ensures a socket connection with a network check; only in its
            // callback is the invite dialog shown for this match id and the fragment asked to
            // reload its matches. With no fragment the tap does nothing.
            holder.acceptButton.setOnClickListener(v -> {
                if (fragment != null) {
                    SocketManager
                            .getInstance()
                            .connectWithNetworkCheck(activity, true, () -> {
                                MatchInviteObject object = new MatchInviteObject(match.getId());
                                AchievementDialogs.showMatchInvite(fragment.getFragmentManager(), object);
                                fragment.refreshMatches();
                            });
                }
            });

            // Tapping the avatar opens the cancel dialog for this match id.
            holder.avatar.setOnClickListener(view -> {
                AchievementDialogs.showMatchCancelDialog(fragment.getFragmentManager(), match.getId());
            });
        } else if (baseHolder instanceof PlayableViewHolder) {
            final PlayableViewHolder holder = (PlayableViewHolder) baseHolder;

            String duration = TimeFormatter.format(match.getExpiresAtDiff(), 2);

            // Both branches set the visibility of every view they toggle because holders are
            // reused: a row bound as waiting and later as playable must hide the score and wait
            // layouts again.
            if (match.isPlayable()) {
                holder.statusText.setText(Strings.getString(SecondaryResourceIds.playableStatus));

                holder.dateText.setText(String.format(Strings.getString(SecondaryResourceIds.opponentNameFormat), player.getName()));
                holder.timeLeft.setText(String.format(Strings.getString(SecondaryResourceIds.timeLeftFormat), duration));
                holder.timeLeft.setVisibility(View.VISIBLE);

                AppUtils.setCompoundDrawableSize(holder.actionButton, (int) Strings.getDimen(DimenRes.compoundIconWidth),
                        (int) Strings.getDimen(DimenRes.compoundIconHeight));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.waitLayout.setVisibility(View.GONE);
            } else {
                holder.statusText.setText(Strings.getString(SecondaryResourceIds.waitingStatus));
                holder.myScore.setText(match.getPlayerScore(user.getId()));
                holder.dateText.setText(String.format(Strings.getString(SecondaryResourceIds.opponentDurationFormat),
                        player.getName(), duration));

                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.waitLayout.setVisibility(View.VISIBLE);

                holder.timeLeft.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
            }
        } else if (baseHolder instanceof ResultViewHolder) {
            // Typed as MatchViewHolder since result rows use only the shared fields.
            final MatchViewHolder holder = (ResultViewHolder) baseHolder;

            String duration = TimeFormatter.format(System.currentTimeMillis() - match.getCreatedAtDiff(), 2);
            holder.dateText.setText(String.format(Strings.getString(SecondaryResourceIds.finishedAgoFormat), duration));

            // Starts as lost; Rejected and Expired statuses override it before winners are
            // checked. Otherwise the user being among the winners means won, and the opponent also
            // being among them turns that into a draw. Example: winners [user, opponent] give
            // draw, [opponent] gives lost.
            String status = Strings.getString(SecondaryResourceIds.lostStatus);
            Drawable bg = Strings.getDrawable(DrawableIds.lostBackground);

            if (match.getStatus().equals("Rejected")) {
                status = Strings.getString(SecondaryResourceIds.rejectedStatus);
                bg = Strings.getDrawable(DrawableIds.rejectedBackground);
            } else if (match.getStatus().equals("Expired")) {
                status = Strings.getString(SecondaryResourceIds.expiredStatus);
                bg = Strings.getDrawable(DrawableIds.expiredBackground);
            } else {
                if (match.getWinners().contains(user.getId())) {
                    status = Strings.getString(SecondaryResourceIds.wonStatus);
                    bg = Strings.getDrawable(DrawableIds.wonBackground);

                    if (match.getWinners().contains(player.getId())) {
                        status = Strings.getString(SecondaryResourceIds.drawStatus);
                        bg = Strings.getDrawable(DrawableIds.drawBackground);
                    }
                }
            }

            holder.statusText.setText(status);
            // The background is set on every bind, so a recycled result row does not keep another
            // match's outcome drawable.
            holder.container.setBackground(bg);

            holder.myScore.setText(match.getPlayerScore(user.getId()));
            holder.opponentScore.setText(match.getPlayerScore(player.getId()));
        }
    }

    /**
     * Common parent so onCreateViewHolder and bindItem handle all four row kinds through one type.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        public LTextView title;
        public ImageView icon;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(ResourceIds.headerTitle);
            icon = itemView.findViewById(ResourceIds.headerIcon);
        }
    }

    /**
     * Views shared by the invite, playable and result layouts, each looked up by id when the
     * holder is made.
     */
    public abstract static class MatchViewHolder extends BaseViewHolder {
        public LinearLayout container;
        public LTextView statusText;
        public LTextView dateText;
        public LTextView myScore;
        public LTextView opponentScore;

        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(ResourceIds.matchContainer);
            statusText = itemView.findViewById(ResourceIds.matchStatusText);
            dateText = itemView.findViewById(ResourceIds.matchDateText);
            myScore = itemView.findViewById(ResourceIds.myScoreText);
            opponentScore = itemView.findViewById(ResourceIds.opponentScoreText);
        }
    }

    /**
     * The accept button uses the same view id as the playable row's action button, in a different
     * layout.
     */
    public static class InviteViewHolder extends MatchViewHolder {
        public LButton acceptButton;
        public LImageView avatar;
        public LTextView inviteText;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);
            acceptButton = itemView.findViewById(ResourceIds.matchActionButton);
            avatar = itemView.findViewById(ResourceIds.opponentAvatar);
            inviteText = itemView.findViewById(ResourceIds.secondaryText);
        }
    }

    /**
     * Adds the views that bindItem toggles between the playable and waiting states.
     */
    public static class PlayableViewHolder extends MatchViewHolder {
        public LTextView timeLeft;
        public LButton actionButton;
        public LinearLayout scoreLayout;
        public LinearLayout waitLayout;

        public PlayableViewHolder(@NonNull View itemView) {
            super(itemView);
            timeLeft = itemView.findViewById(ResourceIds.timeLeftText);
            actionButton = itemView.findViewById(ResourceIds.matchActionButton);
            scoreLayout = itemView.findViewById(ResourceIds.scoreLayout);
            waitLayout = itemView.findViewById(ResourceIds.waitLayout);
        }
    }

    /**
     * Adds no views; result rows use only the shared match fields.
     */
    public static class ResultViewHolder extends MatchViewHolder {
        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
