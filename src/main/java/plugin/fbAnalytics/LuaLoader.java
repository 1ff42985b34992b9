/*
 * Exposes Firebase Analytics to Lua as four functions registered under a library name that the Lua
 * caller passes in. configure must run first, because it creates the shared analytics instance
 * that showScene and logEvent read, and until then both return without reporting anything.
 * showScene logs a screen-view event for a scene name, and logEvent turns a Lua table into a
 * Bundle and logs it under the given event name. hideScene only writes the scene name to the
 * Android log.
 */
package plugin.fbAnalytics;

import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for a Corona plugin.
 * <p>
 * Only the "invoke(LuaState)" function is required by the Lua plugin library.
 * The other functions in this class are simply helper functions/classes.
 * @see com.ansca.corona.CoronaLua
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {
    private static final String TAG = "CoronaGA";
    /**
     * Null until configure runs while an activity exists; it is set once and kept by every later
     * configure call.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Registers the plugin's functions under the library name given as the first argument.
     *
     * @return The number of values returned to Lua.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new Configure(),
                new LogEvent(),
                new ShowScene(),
                new HideScene()
        };

        // The first Lua argument names the global table that receives the four functions.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        return 1;
    }

    private class HideScene implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hideScene";
        }

        @Override
        public int invoke(LuaState L) {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                return 0;
            }

            // checkString raises a Lua error when the argument is not a string; this function
            // sends nothing to Firebase in any case.
            String sceneName = L.checkString(1);
            Log.i(TAG, "hide scene:"+sceneName);

            return 0;
        }
    }

    private class ShowScene implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showScene";
        }

        @Override
        public int invoke(LuaState L) {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            // Before configure there is no analytics instance, so nothing is reported.
            if (activity == null || mFirebaseAnalytics == null) {
                return 0;
            }

            String sceneName = L.checkString(1);
            Log.i(TAG, "show scene:"+sceneName);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, sceneName);
            // The screen class is the same fixed value for every scene, so scenes are told apart
            // only by the screen name.
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

            return 0;
        }
    }

    private class LogEvent implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logEvent";
        }

        @Override
        public int invoke(LuaState L) {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            // Before configure there is no analytics instance, so nothing is reported.
            if (activity == null || mFirebaseAnalytics == null) {
                return 0;
            }

            final String eventName = L.toString(1);
            final Bundle params = new Bundle();

            try {
                // When the second argument is not a table, the exception is caught below and the
                // event is still logged with an empty Bundle.
                L.checkType(2, LuaType.TABLE);
                // Nil starts the table walk; each next call replaces the previous key with the
                // next key and value pair.
                L.pushNil();
                while (L.next(2)) {
                    LuaType vt, kt;
                    String key = null;
                    kt = L.type(-2);
                    switch(kt) {
                        case STRING:
                            key = L.toString(-2);
                            break;
                        case NUMBER:
                            // Number keys become strings, so in {level = 3, [1] = "x", win = true}
                            // the pair [1] = "x" is stored under "1", level under 3.0 and win as
                            // true.
                            key = Integer.toString(L.toInteger(-2));
                            break;
                    }
                    // Keys of other types, such as booleans or tables, are skipped, and so are
                    // values that are tables or functions.
                    if (key != null) {
                        vt = L.type(-1);
                        switch (vt) {
                            case STRING:
                                params.putString(key, L.toString(-1));
                                break;
                            case NUMBER:
                                // Every Lua number is stored as a double, so an integer 3 arrives
                                // as 3.0.
                                params.putDouble(key, L.toNumber(-1));
                                break;
                            case BOOLEAN:
                                params.putBoolean(key, L.toBoolean(-1));
                                break;
                        }
                    }
                    // Only the value is popped, because next needs the key left on the stack to
                    // find the following pair.
                    L.pop(1);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            mFirebaseAnalytics.logEvent(eventName, params);

            return 0;
        }
    }

    private class Configure implements NamedJavaFunction {
        @Override
        public String getName() {
            return "configure";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    return 0;
                }
                if (mFirebaseAnalytics == null) {
                    // If getInstance throws, the exception is printed and the field stays null, so
                    // showScene and logEvent keep returning without reporting.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
