/*
 * Shows a leaderboard of friends in a RecyclerView, one score row per entry. onCreateViewHolder
 * inflates a row and looks up its views once, and onBindViewHolder passes each position to
 * bindFriend. bindFriend fills the avatar, name, rank, level and score, and highlights the
 * signed-in user's own row. updateFriends swaps in a new list and redraws the rows.
 */
package adapters;

import app.core.LoginPresenter;

import app.core2.AppUtils;
import app.core2.CrashReporter;

import app.context.ButtonStyles;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import text.TextAppearanceHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;

public class ScoresListAdapter extends RecyclerView.Adapter<ScoresListAdapter.ScoreHolder> {
	public Context context;
	/**
	 * Read by position, so row order follows list order and sets the default rank.
	 */
	private ArrayList friends;

    public static class ScoreHolder extends RecyclerView.ViewHolder {
        public View highlight;
    	public ImageView avatar;
    	public TextView nameText;
    	public TextView levelText;
    	public TextView scoreText;
        public TextView rankText;
    	
    	public ScoreHolder (View row) {
    		super(row);
            this.highlight = row.findViewById(ResourceIds.player_score_item_background);
    		this.avatar = (ImageView) row.findViewById(ResourceIds.player_score_item_avatar);
    		this.nameText = (TextView) row.findViewById(ResourceIds.player_score_item_name);
    		this.levelText = (TextView) row.findViewById(ResourceIds.player_score_item_level);
    		this.scoreText = (TextView) row.findViewById(ResourceIds.player_score_item_score);
            this.rankText = (TextView) row.findViewById(ResourceIds.player_score_item_rank);
    	}
    }
	
	public ScoresListAdapter(Context cxt, ArrayList list) {
		context = cxt;
		friends = list;
	}
	
	/**
	 * Reads the Friend at the given position, so the list must hold Friend objects.
	 */
	public void bindFriend(ScoreHolder holder, int position) {
		CrashReporter.log2("ScoresListAdapter", "OnBindViewHolder");
		Friend friend = (Friend) friends.get(position);

		AppUtils.loadPlayerImage(friend.getPicture(), holder.avatar);

		String name = friend.getName();
		
		holder.nameText.setText(name);

        if (holder.highlight != null) {
            // Highlights the row only when the list has more than one entry and the row's id
            // matches the current user. Every other row gets the normal style, which also resets
            // recycled rows.
            if (friends.size() > 1 && friend.getId().equals(User.getInstance().getId())) {
                TextAppearanceHelper.apply(holder.highlight, ButtonStyles.player_score_highlighted);
            } else {
                TextAppearanceHelper.apply(holder.highlight, ButtonStyles.player_score_normal);
            }
        }
        
        if (holder.rankText != null) {
        	holder.rankText.setVisibility(View.VISIBLE);
            // The rank defaults to the list position plus one.
            String rankString = String.valueOf(position + 1);
            if (LoginPresenter.isGoogleLoggedIn()){
                // For a Google-signed-in user whose own row sits at position 25 or later, the
                // stored rank is shown instead: position 30 with rank 412 shows "#412". A rank of
                // 0 or less hides the text but keeps its space.
                if (position >= 25 && friend.getId().equals(User.getInstance().getId())) {
                    rankString = String.valueOf(friend.getRank());
                }
                if (friend.getRank() <= 0) {
                    holder.rankText.setVisibility(View.INVISIBLE);
                }
            }
            holder.rankText.setText("#" + rankString);
        }
        
        if (holder.levelText != null) {
        	holder.levelText.setText("" + friend.getLevel());
        }

        // The score column shows the solved count when the configured significant value is 2, and
        // the score otherwise, each filled into the "[score]" placeholder.
        if(ConfigManager.getInstance().getUserSignificantValue() == 2){
            holder.scoreText.setText(context.getString(SecondaryResourceIds.player_solved_count).replace("[score]", "" + friend.getSolvedCount()));
        }else{
            holder.scoreText.setText(context.getString(SecondaryResourceIds.player_score).replace("[score]", "" + friend.getScore()));
        }
	}

	@Override
	public ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CrashReporter.log2("ScoresListAdapter", "OnCreateViewHolder");

		View row = LayoutInflater.from(parent.getContext()).inflate(PrimaryResourceIds.player_score_item, parent, false);
		ScoreHolder holder = new ScoreHolder(row);
				
		return holder;
	}
	
	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
	 * against the new list.
	 */
	public void updateFriends(ArrayList currentFriends) {
		friends = currentFriends;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return friends.size();
	}

	@Override
	public void onBindViewHolder(ScoreHolder holder, int position) {
 		bindFriend(holder, position);
	}
}
