/*
 * Queued dialog announcing that a multiplayer match has ended, built from a MatchFinishedObject
 * passed in the arguments. The view shows the single opponent's name, picture, level and status,
 * plus a formatted result message. The result button opens the match result through
 * AchievementDialogs on the activity's fragment manager and then releases this dialog's queue
 * slot. The close image instead closes the dialog and hands over to the parent's pending events.
 * Because the class extends PendingEventDialogFragment, the super call in onCreateView also
 * removes this finished match from the event cache.
 */
package app.dialogs2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import app.dialogs.AchievementDialogs;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core2.Strings;

public class MatchFinishedDialogFragment extends PendingEventDialogFragment {

    private LImageView pendingButton;
    private LTextView opponentName;
    private LTextView resultText;
    private LButton okButton;
    private LImageView opponentPicture;
    private LImageView opponentStatus;
    private AutoResizeTextView levelText;

    public static MatchFinishedDialogFragment newInstance(MatchFinishedObject object) {

        // Create arguments bundle and add the values
        Bundle args = new Bundle();
        // Kept in the arguments so the object survives fragment re-creation;
        // PendingEventDialogFragment reads the same key.
        args.putSerializable("match_finished_object", object);
        MatchFinishedDialogFragment f = new MatchFinishedDialogFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleIds.dialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Back and outside taps are disabled, so only the two buttons close the dialog. This
        // relies on the dialog field that super.onCreateView has just set.
        setDismissable(false);
        // The key must match the one written in newInstance and read in
        // PendingEventDialogFragment.
        MatchFinishedObject finishedObject = (MatchFinishedObject) getArguments().getSerializable("match_finished_object");

        View top = inflater.inflate(PrimaryResourceIds.matchFinishedDialog, container, false);

        opponentPicture = (LImageView) top.findViewById(ResourceIds.playerPicture);
        opponentName = (LTextView) top.findViewById(ResourceIds.playerName);
        opponentStatus = (LImageView) top.findViewById(ResourceIds.playerStatus);
        levelText = (AutoResizeTextView) top.findViewById(ResourceIds.playerLevel);

        resultText = (LTextView) top.findViewById(ResourceIds.message);

        okButton = (LButton) top.findViewById(ResourceIds.resultButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result dialog goes on the activity's manager rather than a child manager,
                // and it is requested before dismissAndRelease frees this dialog's queue slot.
                FragmentManager manager = getActivity().getSupportFragmentManager();
                AchievementDialogs.showMatchResult(manager, finishedObject);
                dismissAndRelease();
            }
        });

        pendingButton = (LImageView) top.findViewById(ResourceIds.closeButton);
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this dialog and asks the event cache to show the next pending event on
                // the parent's child manager.
                processPendingEvents();
            }
        });


        // The opponent list is reduced to a single player, whose fields fill the header.
        MPPlayer user = MPPlayer.getSingleOpponent(finishedObject.getOpponentMatch().getOpponents());
        opponentName.setText(user.getName());
        MPPlayer.setProfileRoundImageView(opponentPicture, user.getPicture(), 350);
        MPPlayer.setPlayerLevel(levelText, user.getLevel());
        MPPlayer.setPlayerStatus(opponentStatus, user.getStatus());

        String gameSummary = finishedObject.getUserGameResultMessage();

        // The game summary is substituted into the localized format string with String.format.
        resultText.setText(String.format(Strings.get(SecondaryResourceIds.matchFinishedMessage), gameSummary));


        return top;
    }
}
