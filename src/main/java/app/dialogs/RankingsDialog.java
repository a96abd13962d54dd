package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.ScoresListAdapter;

import com.telvevel.logocore.models.ScoreboardModel;

/**
 * The rankings: the signed-in player's scoreboard (Facebook friends or the Google leaderboard),
 * loaded by {@link ScoreboardModel} and listed by {@link ScoresListAdapter}.
 */
public class RankingsDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        final ScoresListAdapter adapter = new ScoresListAdapter(getActivity(), new ArrayList());
        list.setAdapter(adapter);
        new ScoreboardModel().loadScores(getActivity(), friends -> {
            // A failed load leaves the list empty.
            if (friends != null && getActivity() != null) {
                adapter.updateFriends(friends);
            }
        });
        return list;
    }
}
