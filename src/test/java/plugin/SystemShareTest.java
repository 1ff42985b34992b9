/*
 * Drives the systemshare plug-in from Lua and inspects, through Robolectric's shadows, the Intents
 * the activity started. An app counts as installed only once install() registers a share target
 * for it, goOffline() clears the active network, and sharedIntent() unwraps the chooser to the
 * Intent that would be sent. The cases cover sharing to named apps, links, the system share panel,
 * installed checks, opening Instagram, uptime, and the invite flow with its overlay-permission
 * step.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class SystemShareTest extends LuaHost {
    /**
     * Registers a resolver entry for plain-text ACTION_SEND, so the package manager reports this
     * package as able to take a share; the activity name is simply derived from the package.
     */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private void goOffline() {
        // A null active network makes NetworkConnectionDetector.isConnected return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Intent sharedIntent() {
        // Consumes the next started Intent, which must be a chooser, and returns the Intent it
        // wraps in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsToTheInstalledApp() {
        install("com.whatsapp");
        lua("share = require 'plugin.systemshare'; share.share('whatsapp', 'hello', 'pic.png')");

        Intent sent = sharedIntent();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.parse("content://" + activity.getPackageName() + "/pic.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookLinkReplacesTheMessageAndSmartUrlDropsTheImage() {
        install("com.facebook.katana");
        // The fourth argument is a link and the fifth turns on the smart URL option.
        lua("share = require 'plugin.systemshare'; share.share('facebook', 'hello', 'pic.png', 'https://x.example/game', true)");

        Intent sent = sharedIntent();
        // The link is expected to replace the message, the type to be text/plain, and no stream to
        // be attached.
        assertEquals("https://x.example/game", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareStartsNothingWithoutAppNetworkOrMessage() {
        install("com.whatsapp");
        // Twitter is not installed, myspace is not a known service, and the third call has no
        // message, so none of these should start anything; the last share fails only because the
        // network is gone.
        lua("share = require 'plugin.systemshare'; share.share('twitter', 'hello'); share.share('myspace', 'hello'); share.share('whatsapp')");
        goOffline();
        lua("share.share('whatsapp', 'hello')");

        // One null check covers all four calls, since any Intent they started would still be
        // queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void systemSharePanelOffersTheMessageOnline() {
        // No install is needed here: the panel is expected to open whenever the device is online,
        // whatever apps exist.
        lua("share = require 'plugin.systemshare'; share.systemSharePanel('play with me')");
        assertEquals("play with me", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        goOffline();
        lua("share.systemSharePanel('play with me')");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void isServiceInstalledTellsInstalledMissingAndUnknown() {
        install("com.whatsapp");
        // The extra parentheses cut the call's results to exactly one value, so tostring receives
        // nil and prints 'nil' even if the function returns nothing, where tostring() with no
        // argument would raise an error.
        assertEquals("true false nil", lua("share = require 'plugin.systemshare'; "
                + "return tostring(share.isServiceInstalled('whatsapp')) .. ' ' .. tostring(share.isServiceInstalled('twitter')) "
                + ".. ' ' .. tostring((share.isServiceInstalled('myspace')))"));
    }

    @Test
    public void openAppOpensInstagramOnly() {
        // Only the Instagram link should open: one ACTION_VIEW aimed at the Instagram package, and
        // nothing for the other URL.
        lua("share = require 'plugin.systemshare'; share.openApp('https://www.instagram.com/game'); share.openApp('https://x.example/game')");

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.instagram.android", view.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getUpTimeIsTheElapsedRealtime() {
        // Advancing the clock makes the uptime non-zero, and %d prints it as a whole number so it
        // can match String.valueOf of the long.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(42));
        assertEquals(String.valueOf(SystemClock.elapsedRealtime()), lua("return string.format('%d', require('plugin.systemshare').getUpTime())"));
    }

    @Test
    public void inviteAsksForTheOverlayPermissionFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        // With overlay drawing refused, invite should start only the overlay-permission settings
        // screen for a result, and not the invitation itself.
        lua("share = require 'plugin.systemshare'; share.invite('Join me', {message = 'hi'}, function(n) end)");

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(65622, asked.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void inviteHandsTheRecipientCountToTheCallback() {
        ShadowSettings.setCanDrawOverlays(true);
        String invite = "share.invite('Join me', {message = 'hi', action = 'Play'}, function(n) recipients = n end)";
        lua("share = require 'plugin.systemshare'; " + invite);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Join me", sent.getStringExtra("title"));
        assertEquals("hi", sent.getStringExtra("message"));
        assertEquals("Play", sent.getStringExtra("callToActionText"));
        // Replies RESULT_OK with two ids under the key that AppInviteInvitation.getInvitationIds
        // reads, so the callback should get 2.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"a", "b"}));
        assertEquals("2", lua("return recipients"));

        lua(invite);
        // A cancelled reply with no data makes the stub's getInvitationIds return an empty array,
        // so the callback gets 0.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("0", lua("return recipients"));
    }
}
