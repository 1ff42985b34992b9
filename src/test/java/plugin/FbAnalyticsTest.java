/*
 * Checks what the fbAnalytics plug-in passes to Firebase Analytics, read back as the messages
 * logged under the FirebaseAnalytics tag. It covers logEvent, showScene and hideScene, and checks
 * that nothing is logged before configure.
 */
package plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class FbAnalyticsTest extends LuaHost {
    private List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void logEventKeepsStringNumberAndBooleanValues() {
        lua("fb = require 'plugin.fbAnalytics'; fb.configure(); "
                + "fb.logEvent('level_up', {name = 'owl', score = 2.5, hard = true, [7] = 'seven', [2.7] = 'x', list = {}, f = print})");

        // Expected keys come out sorted, the float key 2.7 appears as 2, and the empty table and
        // the function value are left out.
        assertEquals(List.of("logEvent level_up 2=x 7=seven hard=true name=owl score=2.5"), events());
    }

    @Test
    public void showSceneLogsAScreenViewAndHideSceneNothing() {
        lua("fb = require 'plugin.fbAnalytics'; fb.configure(); fb.showScene('menu'); fb.hideScene('menu')");

        // hideScene adds no entry; only showScene's screen_view is expected.
        assertEquals(List.of("logEvent screen_view screen_class=MainActivity screen_name=menu"), events());
    }

    @Test
    public void nothingIsLoggedBeforeConfigure() {
        lua("fb = require 'plugin.fbAnalytics'; fb.logEvent('level_up', {}); fb.showScene('menu')");

        assertEquals(List.of(), events());
    }
}
