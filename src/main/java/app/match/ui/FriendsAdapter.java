/*
 * Shows friends in a RecyclerView with name, round picture, status and level, lets the user pick
 * one friend at a time, and narrows the rows by name through a Filter. Every row is read from the
 * friends field, which setFriends replaces directly and FriendFilter replaces with each filter
 * result, so positions and the item count refer to whichever list was set last. The selected list
 * is checked by id on every bind, and each click calls notifyDataSetChanged so other rows drop
 * their highlight. Status pushes go through updateStatus, which edits the friend objects in place.
 */
package app.match.ui;

import app.core2.Logger;
import app.core2.Strings;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import app.matches.MPPlayFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class FriendsAdapter extends RecyclerView.Adapter implements Filterable {
    private static final String TAG = MPPlayFragment.class.getSimpleName();

    /**
     * Rows currently shown; after a filter has published, this is the filtered list, not the full
     * one.
     */
    private ArrayList friends;
    /**
     * Friends drawn with the selected background, matched by id; after any click it holds at most
     * one entry.
     */
    private ArrayList selected;

    private OnFriendClickListener listener;
    private FriendFilter filter;

    public interface OnFriendClickListener {
        public void onFriendSelected(MPFriend F);
    }

    public FriendsAdapter(OnFriendClickListener list, ArrayList list2) {
        listener = list;
        friends = list2;
        selected = new ArrayList();
    }

    /**
     * Compares ids rather than object identity, so a friend object recreated by setFriends still
     * counts as selected.
     */
    private boolean isSelected(MPFriend friend) {
        for (Object obj : selected) {
            if (((MPFriend) obj).getId().equals(friend.getId())) return true;
        }
        return false;
    }

    public void bindFriend(FriendViewHolder holder, int position) {
        Logger.debug(TAG, "onBindView called!: " + position);
        MPFriend friend = (MPFriend) friends.get(position);
        holder.nameText.setText(friend.getName());
        MPPlayer.setProfileRoundImageView(holder.picture, friend.getPicture(), 100);
        MPPlayer.setPlayerStatus(holder.statusIcon, friend.getStatus());
        MPPlayer.setPlayerLevel(holder.levelText, friend.getLevel());
        // The background is set in both branches because holders are recycled; resource 0 clears a
        // highlight left from a row bound earlier.
        if (isSelected(friend)) {
            holder.itemView.setBackground(Strings.getDrawable(DrawableIds.selectedBackground));
        } else holder.itemView.setBackgroundResource(0);

        // Selecting replaces the whole selection with this friend, so choosing B after A leaves
        // only B; clicking a selected friend clears it. The listener is called in both cases, so
        // it also receives the friend on deselect.
        holder.container.setOnClickListener(v -> {
            if (!isSelected(friend)) {
                selected = new ArrayList();
                selected.add(friend);
                holder.itemView.setBackground(Strings.getDrawable(DrawableIds.selectedBackground));
            } else {
                selected.removeIf(f -> ((MPFriend) f).getId().equals(friend.getId()));
                holder.itemView.setBackgroundResource(0);
            }
            // Rebinds every row so the previously selected row, which may sit in another holder,
            // loses its background.
            notifyDataSetChanged();

            if (listener != null) listener.onFriendSelected(friend);
        });
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(PrimaryResourceIds.friendItem, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((FriendViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public void setFriends(ArrayList list) {
        friends = list;
        // Keeps an existing filter pointed at the new list, so an empty query afterwards restores
        // this list and not the old one.
        if (filter != null) filter.source = list;
        notifyDataSetChanged();
    }

    /**
     * Searches only the rows shown, so a friend hidden by the current filter is not updated here;
     * each id match triggers its own full refresh.
     */
    public void updateStatus(StatusObject status) {
        for (Object obj : friends) {
            MPPlayer player = (MPFriend) obj;
            if (player.getId().equals(status.getId())) {
                player.setStatus(status.getStatus());
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter keeps a reference to the friends list as it was on the first call. A
            // later setFriends replaces the source it filters from.
            filter = new FriendFilter(this, friends);
        }
        return filter;
    }


    /**
     * Looks up the row's views once per created holder so bindFriend can set them directly.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private LTextView nameText;
        private ImageView picture;
        private LImageView statusIcon;
        private AutoResizeTextView levelText;

        public FriendViewHolder(View view) {
            super(view);

            container = view.findViewById(ResourceIds.playerContainer);
            nameText = view.findViewById(ResourceIds.playerName);
            picture = view.findViewById(ResourceIds.playerPicture);
            statusIcon = view.findViewById(ResourceIds.playerStatusIcon);
            levelText = view.findViewById(ResourceIds.playerLevelText);
        }
    }

    /**
     * Keeps its own source list apart from adapter.friends, so each query filters the full list
     * and not the previous result.
     */
    private static class FriendFilter extends Filter {
        private ArrayList source;
        private FriendsAdapter adapter;

        public FriendFilter(FriendsAdapter a, ArrayList s) {
            adapter = a;
            source = s;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Called on a worker thread by Filter. Matching is a case-insensitive substring test:
            // query "an" becomes "AN" and matches "Dana". A null or empty query returns the source
            // list itself, not a copy.
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();
                ArrayList filterList = new ArrayList();
                for (int i = 0; i < source.size(); i++) {
                    if (((MPFriend) source.get(i)).getName().toUpperCase().contains(constraint)) {
                        filterList.add(((MPFriend) source.get(i)));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = source.size();
                results.values = source;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the main thread; swaps the adapter's list for the result, which
            // getItemCount and bindFriend then read.
            adapter.friends = (ArrayList) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
