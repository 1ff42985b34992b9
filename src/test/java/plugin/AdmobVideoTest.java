/*
 * Checks the admobVideo plug-in against the RewardedVideoAd stub: availability after a load, the
 * event sent to the Lua listener on show, and the pause and resume calls that follow the activity
 * lifecycle. It also checks that no event reaches Lua once the activity is destroyed.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class AdmobVideoTest extends LuaHost {
    /**
     * The listener stores each event's name, provider and isError in the global got, separated by
     * spaces.
     */
    private static final String CONFIGURE = "video = require 'plugin.admobVideo'; "
            + "video.configure(function(e) got = e.name .. ' ' .. e.provider .. ' ' .. tostring(e.isError) end, 'unit', {'device'})";

    @Test
    public void isAvailableOnceTheVideoLoaded() {
        lua(CONFIGURE);
        assertEquals("true", lua("return tostring(video.isAvailable())"));

        // Reconfiguring with an empty unit id makes the stub's load fail, so isAvailable turns
        // false.
        lua("video.configure(function() end, '', {})");
        assertEquals("false", lua("return tostring(video.isAvailable())"));
    }

    @Test
    public void showRewardsTheListenerAndFollowsTheRuntime() {
        lua(CONFIGURE);
        lua("video.show()");
        assertEquals("adsRequest admobVideo false", lua("return got"));

        controller.pause();
        controller.resume();
        // skip(1) drops the first logged call, the loadAd from configure, so the expected text
        // asks for one more load with the same unit and test device after show, followed by pause
        // and resume.
        assertEquals("loadAd unit AdRequest[device] pause resume", ShadowLog.getLogsForTag("RewardedVideoAd").stream()
                .skip(1).map(log -> log.msg).collect(Collectors.joining(" ")));
    }

    @Test
    public void showAndIsAvailableBeforeConfigureDoNothing() {
        assertEquals("false", lua("video = require 'plugin.admobVideo'; video.show(); return tostring(video.isAvailable())"));
    }

    @Test
    public void noEventAfterTheRuntimeExits() {
        lua(CONFIGURE);
        // run() does not idle the main looper, so whatever show queued is still pending at
        // destroy, and the dispatcher stub drops tasks once the runtime has exited.
        run("video.show()");
        controller.destroy();
        assertNull(lua("return got"));
    }
}
