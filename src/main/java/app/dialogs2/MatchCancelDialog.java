/*
 * Shows a non-dismissable notice that a match was cancelled, with the name, avatar, level and
 * status of the player carried by a MatchCancelObject. The object travels in the fragment
 * arguments, so onCreateView can read it back after the fragment is recreated as well. The confirm
 * button and the close image both call processPendingEvents, so both exits take the same path.
 */
package app.dialogs2;

import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core2.Strings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import app.context.PrimaryResourceIds;

public class MatchCancelDialog extends PendingEventDialogFragment {

    /**
     * View references, set once per onCreateView and used only while filling in the player.
     */
    private LImageView playerAvatar;
    private LImageView statusIcon;
    private LTextView nameText;
    private AutoResizeTextView levelText;
    private LImageView closeImage;
    private LButton cancelButton;
    private LTextView messageText;

    /**
     * Use this factory: onCreateView reads the object from the arguments without a null check, so
     * an instance built with the plain constructor fails there.
     */
    public static MatchCancelDialog newInstance(MatchCancelObject cancelObject) {
        MatchCancelDialog frag = new MatchCancelDialog();

        Bundle args = new Bundle();
        // The key must match the one read in onCreateView.
        args.putSerializable("match_cancel_object", cancelObject);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set in onCreate so it is in place before the dialog is created.
        setStyle(STYLE_NORMAL, StyleIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(false);

        MatchCancelObject cancelObject = (MatchCancelObject) getArguments().getSerializable("match_cancel_object");

        View rootView = inflater.inflate(PrimaryResourceIds.matchCancelDialog, container, false);

        playerAvatar = (LImageView) rootView.findViewById(ResourceIds.playerAvatar);
        nameText = (LTextView) rootView.findViewById(ResourceIds.playerName);
        statusIcon = (LImageView) rootView.findViewById(ResourceIds.playerStatus);
        levelText = (AutoResizeTextView) rootView.findViewById(ResourceIds.playerLevel);
        messageText = (LTextView) rootView.findViewById(ResourceIds.cancelMessage);

        cancelButton = (LButton) rootView.findViewById(ResourceIds.confirmButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPendingEvents();
            }
        });

        closeImage = (LImageView) rootView.findViewById(ResourceIds.closeButton);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPendingEvents();
            }
        });

        // The player returned by getPlayer() is dereferenced directly, so the cancel object must
        // carry one.
        MPPlayer player = cancelObject.getPlayer();

        nameText.setText(player.getName());
        MPPlayer.setProfileRoundImageView(playerAvatar, player.getPicture(), 350);
        MPPlayer.setPlayerLevel(levelText, player.getLevel());
        MPPlayer.setPlayerStatus(statusIcon, player.getStatus());

        // The message is a fixed string resource; nothing from the cancel object but the player is
        // shown.
        messageText.setText(Strings.getString(SecondaryResourceIds.matchCancelledMessage));

        return rootView;
    }
}
