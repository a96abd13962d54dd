/*
 * Shows the players of a match, each with name, avatar, and a status text colored by that status.
 * updatePlayers merges a fresh list into the shown one in place: known players get their new
 * status and newcomers fill placeholder slots marked as dummy, so updatePlayers never changes the
 * list length.
 */
package app.match.ui;

import app.core2.Strings;

import app.context.ColorIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class PlayerListAdapter extends RecyclerView.Adapter {

    private ArrayList players;

    public PlayerListAdapter(ArrayList list) {
        players = list;
    }

    /**
     * Case-insensitive match on the status text; any unrecognized status gets the waiting color.
     * The status must not be null since methods are called on it.
     */
    private int statusColor(String status) {
        int color;
        if (status.equalsIgnoreCase("Waiting")) {
            color = Strings.getColor(ColorIds.colorWaiting);
        } else if (status.equalsIgnoreCase("In Game")) {
            color = Strings.getColor(ColorIds.colorInGame);
        } else if (status.equalsIgnoreCase("Joined")) {
            color = Strings.getColor(ColorIds.colorJoined);
        } else if (status.equalsIgnoreCase("Finished")) {
            color = Strings.getColor(ColorIds.colorFinished);
        } else {
            color = Strings.getColor(ColorIds.colorWaiting);
        }
        return color;
    }

    public void bindPlayer(PlayerViewHolder holder, int position) {
        MPPlayer player = (MPPlayer) players.get(position);
        holder.nameText.setText(player.getName());
        holder.statusText.setText(player.getStatus());
        holder.statusText.setTextColor(statusColor(player.getStatus()));
        MPPlayer.setProfileRoundImageView(holder.avatar, player.getPicture(), 50);
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(PrimaryResourceIds.playerItem, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlayer((PlayerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Skips null entries and the signed-in user. If no dummy slot is left, a new player is not
     * shown. Example: shown [A, dummy, dummy] and incoming [A as Joined, B] leave [A Joined, B,
     * dummy].
     */
    public void updatePlayers(ArrayList list) {
        for (Object obj : list) {
            MPPlayer p = (MPPlayer) obj;
            if (p != null && !p.getId().equals(User.getInstance().getId())) {
                boolean exist = false;
                for (Object o : players) {
                    MPPlayer player = (MPPlayer) o;
                    if (player.getId().equals(p.getId())) {
                        player.setStatus(p.getStatus());
                        exist = true;
                    }
                }

                // New players take the place of the first dummy slot
                if (!exist) {
                    for (int i = 0; i < players.size(); i++) {
                        MPPlayer p2 = (MPPlayer) players.get(i);
                        if (p2.isDummyPlayer()) {
                            players.set(i, p);
                            break;
                        }
                    }
                }
            }
        }
        // One full refresh after all merges, even when nothing changed.
        notifyDataSetChanged();
    }


    /**
     * Holds the row's views, looked up once per created holder so bindPlayer can set them
     * directly.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        private LTextView nameText;
        private ImageView avatar;
        private LTextView statusText;


        public PlayerViewHolder(View view) {
            super(view);

            nameText = view.findViewById(ResourceIds.playerName);
            avatar = view.findViewById(ResourceIds.playerPicture);
            statusText = view.findViewById(ResourceIds.secondaryText);
        }

    }
}
