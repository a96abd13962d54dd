package app.matches;

import static app.matches.MultiplayerScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.core.DynamicLinkHelper;

import com.telvevel.game.AppLauncherAccess;
import com.telvevel.logocore.models.IntentCache;
import com.telvevel.logocore.models.config.ConfigManager;

import matchserver.SecondPlayer;
import matchserver.StandInServers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A friend's match-invite link, tapped outside the app, opens the app (through the
 * manifest's link filter) straight into that friend's invite.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchLinkTest {

    @Rule
    public final StandInServers servers = new StandInServers();

    @Test
    public void inviteLinkOpensTheInvite() throws Exception {
        SecondPlayer rival = new SecondPlayer(servers.content.getBaseUrl(), ConfigManager.getInstance().getSocketUrl(), "Rival");
        try {
            rival.send("createChallengeMatch", new JSONObject());
            // The match id comes from the matchJoined event the server sends back to the match's
            // creator.
            String matchId = rival.next("matchJoined").getJSONObject("match").getString("id");
            String[] shared = new String[1];
            DynamicLinkHelper.createShortLink(matchId, rival.id, link -> shared[0] = link);
            // Runs the main looper's pending work, so a link callback posted there has run before
            // shared[0] is read.
            shadowOf(Looper.getMainLooper()).idle();

            Context app = RuntimeEnvironment.getApplication();
            // setPackage limits resolution to this app's own activities.
            Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(shared[0])).setPackage(app.getPackageName());
            ActivityInfo target = app.getPackageManager().resolveActivity(tap, 0).activityInfo;
            // Makes the intent explicit with the resolved target, so the launch opens the activity
            // that the link filter picked.
            tap.setClassName(target.packageName, target.name);
            IntentCache.getInstance().clear();
            AppLauncherAccess.start(tap);

            TextView inviter = (TextView) waitFor("playerName");
            assertNotNull(inviter);
            assertEquals("Rival", inviter.getText().toString());
        } finally {
            // Closes the rival's socket even when an assertion above fails.
            rival.close();
        }
    }
}
