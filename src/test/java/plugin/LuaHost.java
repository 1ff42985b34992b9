package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in Corona host for each test and runs Lua snippets in it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHost {
    protected ActivityController<CoronaActivity> controller;
    protected CoronaActivity activity;

    @Before
    public void startHost() {
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endHost() {
        // A test may already have destroyed the activity, which clears the current activity; a
        // second destroy is skipped.
        if (CoronaEnvironment.getCoronaActivity() == activity) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the snippet as the runtime would and returns what it returned, as a string. */
    protected String run(String code) {
        LuaState L = activity.getRuntime().getLuaState();
        L.load(code, "=test");
        // Exactly one result is kept; a snippet that returns nothing gives nil, which reads as
        // null.
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    /** Runs the snippet after and before letting the queued UI work and dispatched tasks run. */
    protected String lua(String code) {
        // Idling first runs work left by earlier calls; idling after runs what this snippet posted
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        String result = run(code);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
