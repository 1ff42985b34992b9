/*
 * Exercises the admob plug-in through Lua in the Corona host that LuaHost starts, and checks the
 * activity's overlay view. It covers one banner at a time, nothing left after a failed load,
 * moving the container, and hiding that can repeat and be followed by a new show. Each lua() call
 * idles the main looper, so the AdView stub's queued load result has arrived before the assertions
 * run.
 */
package plugin;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;

public class AdmobTest extends LuaHost {
    @After
    public void hideAd() {
        // Runs before LuaHost's own @After, since JUnit runs a subclass's @After methods first, so
        // no banner survives into the next test.
        lua("require('plugin.admob').hideNative()");
    }

    private ViewGroup container() {
        // The overlay's first child wraps the container whose position placeNative sets, and the
        // container's first child is the AdView itself.
        return (ViewGroup) ((ViewGroup) activity.getOverlayView().getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showNativePutsOneBannerInTheOverlay() {
        lua("admob = require 'plugin.admob'; admob.showNative('unit-1', true, function() end)");
        // A second show with another unit must add nothing: the overlay keeps one child and the
        // banner keeps 'unit-1'.
        lua("admob.showNative('unit-2', false, function() end)");

        assertEquals(1, activity.getOverlayView().getChildCount());
        assertEquals("unit-1", ((AdView) container().getChildAt(0)).getAdUnitId());
    }

    @Test
    public void failedLoadLeavesNothingAndCallsLua() {
        // The AdView stub fails any load with an empty unit id, so the listener is expected to
        // receive 'admob' and the overlay to end empty.
        lua("admob = require 'plugin.admob'; admob.showNative('', false, function(p) provider = p end)");

        assertEquals("admob", lua("return provider"));
        assertEquals(0, activity.getOverlayView().getChildCount());
    }

    @Test
    public void placeNativeMovesTheContainer() {
        lua("admob = require 'plugin.admob'; admob.showNative('unit', false, function() end); admob.placeNative(30, 120)");

        assertEquals(30f, container().getX(), 0f);
        assertEquals(120f, container().getY(), 0f);
    }

    @Test
    public void hideNativeRemovesTheBanner() {
        lua("admob = require 'plugin.admob'; admob.showNative('unit', false, function() end)");
        lua("admob.hideNative(); admob.hideNative()");
        assertEquals(0, activity.getOverlayView().getChildCount());

        lua("admob.showNative('unit', false, function() end)");
        assertEquals(1, activity.getOverlayView().getChildCount());
    }
}
