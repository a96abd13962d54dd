/*
 * Queued dialog for an incoming multiplayer match invite read from the invite_object argument.
 * onCreateView plays a sound, sets the title by invitation type and fills in the creator's
 * details. It also maps the opponent match status to a status line and, for closed states, hides
 * the action buttons and shows a close button. Accept connects the socket: with an attached parent
 * fragment it starts the invited match on a fragment manager chosen by the parent's type, and
 * without one it schedules the invite on the activity's helper. Later and reject send a socket
 * event and move on to the next pending event, and a resumed flag chooses the animation used on
 * later starts.
 */
package app.dialogs2;

import app.core.SoundManager;

import multiplayer.SocketEmitter;
import multiplayer.SocketManager;

import app.matches.MPPlayFragment;

import app.multiplayer.MultiplayerFeaturesHelper;

import app.dialogs.AchievementDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;

import app.context.AnalyticsEvents;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core2.Logger;
import app.core2.Strings;

public class MatchInviteDialogFragment extends PendingEventDialogFragment {
    /**
     * Log tag for the accept flow, taken from the play screen's class name.
     */
    static final String PARENT_TAG = MPPlayFragment.class.getSimpleName();
    /**
     * Captured in onCreateView for the socket callbacks, where getActivity may already return
     * null; cleared in dismissAndRelease.
     */
    Activity activity;
    MatchInviteObject invite;
    /**
     * Set on the first onResume and never reset, so onStart can tell the first show apart from a
     * later restart.
     */
    private boolean resumed;
    private LTextView rejectText;
    private LTextView titleText;
    private LTextView statusText;
    private LImageView creatorPicture;
    private LTextView creatorName;
    private LImageView creatorStatus;
    private AutoResizeTextView creatorLevel;
    private LButton acceptButton;
    private LButton laterButton;
    private LImageView pendingButton;

    /**
     * Leaves the close button as the only way out; used for statuses where the invite can no
     * longer be answered.
     */
    private void hideActions() {
        acceptButton.setVisibility(View.GONE);
        laterButton.setVisibility(View.GONE);
        rejectText.setVisibility(View.GONE);
    }

    public static MatchInviteDialogFragment newInstance(MatchInviteObject object) {
        // Create arguments bundle and add the values
        Bundle args = new Bundle();
        args.putSerializable("invite_object", object);
        MatchInviteDialogFragment f = new MatchInviteDialogFragment();
        f.setArguments(args);

        return f;
    }

    private void showStatus(String statusMessage) {
        statusText.setText(statusMessage);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * The close button stays GONE until one of the closed-status branches calls this.
     */
    private void showPendingButton() {
        pendingButton.setVisibility(View.VISIBLE);
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPendingEvents();
            }
        });
    }

    @Override
    public void dismissAndRelease() {
        super.dismissAndRelease();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Has to run before the dialog is created.
        setStyle(0, StyleIds.dialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The invite must be answered through its buttons; back and outside taps do not close it.
        setDismissable(false);
        // Plays the invite sound now and loads a second sound into the sound manager for later
        // use.
        SoundManager.getInstance().play(AnalyticsEvents.inviteShown);
        ArrayList<Integer> tasks = new ArrayList<>();
        tasks.add(AnalyticsEvents.inviteTask);
        SoundManager.getInstance().loadSounds(getContext(), tasks);

        activity = getActivity();
        View top = inflater.inflate(PrimaryResourceIds.matchInviteDialog, container, false);

        creatorPicture = (LImageView) top.findViewById(ResourceIds.playerPicture);
        creatorName = (LTextView) top.findViewById(ResourceIds.playerName);
        creatorStatus = (LImageView) top.findViewById(ResourceIds.playerStatus);
        creatorLevel = (AutoResizeTextView) top.findViewById(ResourceIds.playerLevel);
        titleText = (LTextView) top.findViewById(ResourceIds.inviteTitle);
        statusText = (LTextView) top.findViewById(ResourceIds.inviteStatus);
        acceptButton = (LButton) top.findViewById(ResourceIds.playNowButton);
        laterButton = (LButton) top.findViewById(ResourceIds.playLaterButton);
        rejectText = (LTextView) top.findViewById(ResourceIds.rejectButton);
        pendingButton = (LImageView) top.findViewById(ResourceIds.closeButton);
        // Hidden by default; only the rejected, expired and finished branches make it visible.
        pendingButton.setVisibility(View.GONE);

        invite = (MatchInviteObject) getArguments().getSerializable("invite_object");
        String title = Strings.get(SecondaryResourceIds.matchInviteTitle);
        // Only OPPONENT_JOINED changes anything here: it swaps the title and hides the reject
        // option. Every other type keeps the default invite title.
        switch (invite.getInvitationType()) {
            case OPPONENT_JOINED:
                title = Strings.get(SecondaryResourceIds.opponentJoinedTitle);
                rejectText.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        titleText.setText(title);

        MPPlayer creator = invite.getCreator();
        creatorName.setText(creator.getName());
        MPPlayer.setProfileRoundImageView(creatorPicture, creator.getPicture(), 350);
        MPPlayer.setPlayerLevel(creatorLevel, creator.getLevel());
        MPPlayer.setPlayerStatus(creatorStatus, creator.getStatus());

        // The comparisons ignore case, so for example "expired" takes the Expired branch. An
        // unrecognised value hides the status line and leaves every action available.
        String status = invite.getOpponentMatch().getStatus();

        if (status.equalsIgnoreCase("Rejected")) {
            showStatus(Strings.get(SecondaryResourceIds.statusRejected));
            hideActions();
            showPendingButton();
        } else if (status.equalsIgnoreCase("Expired")) {
            showStatus(Strings.get(SecondaryResourceIds.statusExpired));
            hideActions();
            showPendingButton();
        } else if (status.equalsIgnoreCase("Finished")) {
            showStatus(Strings.get(SecondaryResourceIds.statusFinished));
            hideActions();
            showPendingButton();
        } else if (status.equalsIgnoreCase("Progress")) {
            showStatus(Strings.get(SecondaryResourceIds.statusProgress));
        } else if (status.equalsIgnoreCase("Waiting")) {
            showStatus(Strings.get(SecondaryResourceIds.statusWaiting));
        } else {
            statusText.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connects first, so the analytics event and the navigation happen only once the
                // socket is up.
                SocketManager.getInstance().connectWithNetworkCheck(activity, true, new SocketManager.ConnectListener() {
                    @Override
                    public void onConnected() {
                        Logger.debug(PARENT_TAG, "Invite object: " + invite.toString());
                        if (getActivity() != null)
                            app.analytics.Analytics.logEvent(getActivity(), "mp_challenge_request", "response", "play_now");

                        // With an attached parent the match starts through a fragment manager;
                        // otherwise the invite is handed to the activity's helper for later.
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment != null && parentFragment.isAdded()) {

                            // Lets the parent react before the match is started.
                            if (parentFragment instanceof InviteListener) {
                                ((InviteListener) parentFragment).onInviteAction();
                            }
                            // Default choice: the manager that holds the parent fragment itself.
                            final FragmentManager outceFragmentManager = parentFragment.getFragmentManager();
                            FragmentManager tempFragManager = outceFragmentManager;
                            if (parentFragment instanceof ResultDialogFragment) {
                                // Inside a challenge dialog, use the manager of the dialog's parent
                                tempFragManager = parentFragment.getParentFragment().getFragmentManager();
                            }
                            if (parentFragment instanceof MPPlayFragment) {
                                // Inside the play screen, use its child fragment manager
                                tempFragManager = parentFragment.getChildFragmentManager();
                            }
                            // Copied into a final local so the inner callback can capture it.
                            final FragmentManager fragmentManager = tempFragManager;
                            // A second connect check wraps the match start, and the dialog is
                            // released only after the match start has been requested.
                            SocketManager.getInstance().connectWithNetworkCheck(activity, true, new SocketManager.ConnectListener() {
                                @Override
                                public void onConnected() {
                                    AchievementDialogs.startInvitedMatch(fragmentManager, invite);
                                    dismissAndRelease();
                                }
                            });
                        } else {
                            // If the activity provides no helper, or the helper is null, nothing
                            // is scheduled and the dialog still closes.
                            if (activity instanceof MultiplayerFeaturesHelper.HelperProvider) {
                                MultiplayerFeaturesHelper helper = ((MultiplayerFeaturesHelper.HelperProvider) activity).getHelper();
                                if (helper != null) {
                                    helper.scheduleMatchInvite(invite);
                                }
                            }
                            dismissAndRelease();
                        }
                    }
                });

            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    app.analytics.Analytics.logEvent(getActivity(), "mp_challenge_request", "response", "play_later");

                // Tells the server by opponent match id, then closes this dialog and shows the
                // next pending event from the parent.
                SocketEmitter.playLater(invite.getOpponentMatch().getId());
                processPendingEvents();
            }
        });

        rejectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    app.analytics.Analytics.logEvent(getActivity(), "mp_challenge_request", "response", "reject");

                // Same flow as play later, but sends a rejection for the opponent match id.
                SocketEmitter.rejectMatch(invite.getOpponentMatch().getId());
                processPendingEvents();
            }
        });

        return top;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window w;
        // super.onStart has already set the base animation, and this replaces it: the first start
        // uses the normal animation, and any start after the first resume uses the resumed one.
        int animation = !resumed ? StyleIds.dialogAnimation : StyleIds.dialogAnimationResumed;
        Dialog dialog = getDialog();
        if (dialog != null) {
            w = getDialog().getWindow();
            w.setWindowAnimations(animation);
        }
    }

    /**
     * Implemented by a parent fragment that wants a callback when the invite is accepted, before
     * the match starts.
     */
    public interface InviteListener {
        void onInviteAction();
    }
}
