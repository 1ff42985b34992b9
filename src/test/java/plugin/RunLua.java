package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The start, not a test: runs the Lua file named by -Dlua as the main Lua file of the stand-in
 * Corona host, with Android's log on standard output, and prints each Intent the activity started.
 * mvn -q test -Dtest=RunLua -Dlua=examples/main.lua
 */
@RunWith(RobolectricTestRunner.class)
public class RunLua {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Without -Dlua, examples/main.lua is run.
        Intent main = new Intent().putExtra(CoronaActivity.EXTRA_MAIN_LUA, System.getProperty("lua", "examples/main.lua"));
        ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class, main).setup();
        // Lets posted work run, so activities started from it are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Each call takes the next recorded Intent, so the loop prints every one once.
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
        }
        controller.pause().stop().destroy();
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " type=" + intent.getType()
                + " package=" + intent.getPackage() + " extras={");
        Bundle extras = intent.getExtras();
        // getExtras gives null when there are no extras, so an empty set is used.
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            // A nested Intent, such as the one a chooser wraps, is described inside brackets.
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.append(" }").toString();
    }
}
