package plugin.admobVideo;

import android.os.Handler;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String TAG = "AdmobVideoAd";

    int luaListener = -1;

    private String mUnitId;
    private String[] testDevices;
    private boolean mIsAvailable = false;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Constructs the Lua library.
     * <p>
     * This constructor adds itself to the <em>CoronaEnvironment</em> object's list of listeners.
     */
    public LuaLoader() {
        // Register this plugin so that it receives Corona runtime events.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Creates a task dispatcher for the given Lua state.
     *
     * @param L Reference to the Lua State.
     * @return CoronaRuntimeTaskDispatcher
     */
    private CoronaRuntimeTaskDispatcher createDispatcher(LuaState L) {
        return new CoronaRuntimeTaskDispatcher(L);
    }

    /**
     * Stores the function at the given stack index in the Lua registry.
     *
     * @param L   Reference to the Lua State.
     * @param idx Lua stack index of the function.
     * @return The registry reference to the function, used later to dispatch events to it.
     */
    private int createLuaFunctionKey(LuaState L, int idx) {
        try {
            L.checkType(idx, LuaType.FUNCTION);
        } catch (Exception e) {
            Log.i(TAG, "createLuaFunctionKey failed");
            e.printStackTrace();
        }
        // The function is copied to the top of the stack because ref() pops the top value and
        // stores it in the registry.
        L.pushValue(idx);

        return L.ref(LuaState.REGISTRYINDEX);
    }

    /**
     * Pushes an "adsRequest" event table with the "provider" and "isError" fields set.
     *
     * @param runtime A reference to the Corona runtime object.
     * @return Returns the Lua State.
     */
    private LuaState createBaseEvent(CoronaRuntime runtime) {
        LuaState L = runtime.getLuaState();
        // newEvent pushes a table with its name field set. The following setField calls add fields
        // to that table at index -2.
        CoronaLua.newEvent(L, "adsRequest");

        L.pushString("admobVideo");
        L.setField(-2, "provider");

        L.pushBoolean(false);
        L.setField(-2, "isError");

        return L;
    }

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
                new Show(),
                new IsAvailable()
        };

        // The library name comes from the first argument Lua passes to the loader. The registered
        // table is left on the stack as the single return value.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        return 1;
    }

    /**
     * Called just after the plugin is fully loaded.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        refreshDispatcher(runtime);
    }

    /**
     * Called after the Corona runtime has been started and is running Lua.
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
        refreshDispatcher(runtime);
    }

    /**
     * Called when the Corona runtime has been suspended; pauses the rewarded video ad.
     */
    @Override
    public void onSuspended(final CoronaRuntime runtime) {
        // Pausing the ad must happen on the UI thread, so it is posted there. Nothing is done when
        // no activity exists.
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mRewardedVideoAd != null) {
                        mRewardedVideoAd.pause(CoronaEnvironment.getCoronaActivity());
                    }
                }
            });

        }
    }

    /**
     * Called just after the Corona runtime has been resumed after a suspend.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
        // The dispatcher is refreshed before the ad resumes, so that rewards arriving after a
        // resume can still reach Lua.
        refreshDispatcher(runtime);
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mRewardedVideoAd != null) {
                        mRewardedVideoAd.resume(activity);
                    }
                }
            });
        }
    }

    /**
     * Called just before the Corona runtime terminates; releases the Lua listener and the dispatcher.
     */
    @Override
    public void onExiting(final CoronaRuntime runtime) {
        // This releases the registry reference to the Lua listener before the runtime goes away.
        // The reset values mark that no listener or dispatcher is held.
        CoronaLua.deleteRef(runtime.getLuaState(), luaListener);
        luaListener = -1;
        taskDispatcher = null;
    }

    /**
     * These callbacks track availability. A load sets it true, and a start or failed load sets it
     * false. Closing an ad requests the next one so a new video can be ready for the following
     * show.
     */
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            Log.i(TAG, "onRewardedVideoAdLoaded");
            mIsAvailable = true;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.i(TAG, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.i(TAG, "onRewardedVideoStarted");
            mIsAvailable = false;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.i(TAG, "onRewardedVideoAdClosed");
            loadRewardedVideoAd();
        }

        @Override
        public void onRewardedVideoCompleted() {
            Log.i(TAG, "onRewardedVideoCompleted");
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // A reward is the only ad event forwarded to Lua. All other callbacks only log and
            // adjust mIsAvailable.
            callLuaCallBack();
            Log.i(TAG, "onRewarded");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.i(TAG, "onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Log.i(TAG, "onRewardedVideoAdFailedToLoad");
            mIsAvailable = false;
        }
    };

    /**
     * The event is built and dispatched on the Corona runtime thread through the task dispatcher.
     * Lua state must not be touched from the ad callback thread. If no dispatcher exists, for
     * example after exiting, the event is dropped.
     */
    void callLuaCallBack() {
        // Build a Corona event table and dispatch it to the Lua listener.
        Log.i(TAG, "admobVideo callback called");
        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    LuaState L = createBaseEvent(runtime);
                    // The event table carries name "adsRequest", provider "admobVideo" and isError
                    // false.
                    CoronaLua.dispatchEvent(L, luaListener, 0);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to dispatch event " + e);
                }
            }
        };
        // Dispatch task to Lua via CoronaRuntimeTaskDispatcher
        if (taskDispatcher != null)
            taskDispatcher.send(task);
    }

    private CoronaRuntimeTaskDispatcher taskDispatcher;

    /**
     * The dispatcher is replaced only when it is missing or its runtime has gone away, so repeated
     * lifecycle calls keep the existing one.
     */
    void refreshDispatcher(CoronaRuntime runtime) {
        if (taskDispatcher == null || !taskDispatcher.isRuntimeAvailable()) {
            taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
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
                // Argument 1 must be the Lua listener function. Its registry reference is later
                // used by callLuaCallBack to dispatch the reward event.
                luaListener = createLuaFunctionKey(L, 1);
                taskDispatcher = createDispatcher(L);
                mUnitId = L.checkString(2);

                L.checkType(3, LuaType.TABLE);
                // length() gives the sequence length of the table. An empty table leaves
                // testDevices unchanged, so devices from an earlier configure call still apply.
                int numDevices = L.length(3);
                if (numDevices > 0) {
                    testDevices = new String[numDevices];
                    for (int i = 1; i <= numDevices; i++) {
                        // rawGet pushes the element without metamethods, and pop(1) removes it
                        // again. This keeps the table at stack index 3 for the next iteration.
                        L.rawGet(3, i);
                        testDevices[i - 1] = L.toString(-1);
                        L.pop(1);
                    }
                }

                final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    return 0;
                }

                // The ad instance is created, given the listener, and first loaded on the UI
                // thread. The listener must be attached before loadAd so that load callbacks reach
                // it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                        mRewardedVideoAd.setRewardedVideoAdListener(listener);
                        loadRewardedVideoAd();
                    }
                });

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private void loadRewardedVideoAd() {
        // This skips a new request while an ad is already loaded. That keeps the repeated calls
        // from the closed callback and from isAvailable from replacing a ready ad.
        if (!mRewardedVideoAd.isLoaded()) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Test devices are set only when configure received a non-empty table. Otherwise the
            // request carries no test device IDs.
            if (testDevices != null) {
                for (String testDevice : testDevices) {
                    adRequestBuilder.addTestDevice(testDevice);
                }
            }
            AdRequest adRequest = adRequestBuilder.build();
            mRewardedVideoAd.loadAd(mUnitId, adRequest);
        }
    }

    private class IsAvailable implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isAvailable";
        }

        @Override
        public int invoke(LuaState L) {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                return 0;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // This runs on the UI thread because the rewarded video ad object is created
                    // and loaded there in configure. Before configure there is no ad to check.
                    if (mRewardedVideoAd == null) {
                        return;
                    }
                    mIsAvailable = mRewardedVideoAd.isLoaded();
                    if (!mIsAvailable) {
                        loadRewardedVideoAd();
                    }
                }
            });

            // The pushed value is the one held before the posted runnable runs. The isLoaded()
            // refresh above lands on the UI thread later, so this call may return the previous
            // state while a reload starts.
            L.pushBoolean(mIsAvailable);
            return 1;
        }
    }

    private class Show implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null)
                return 0;

            try {
                // The delay defaults to -1 when no argument is given, and any negative value skips
                // the delayed pause/resume below. The value is in milliseconds, so 500 runs the
                // pause/resume half a second after show().
                final int blackWorkAroundTime = L.checkInteger(1, -1);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                            Log.d("Corona", "call Show video");
                            mRewardedVideoAd.show();
                            if (blackWorkAroundTime >= 0) {
                                // Handler() binds to the looper of the current thread. That is the
                                // UI thread here, because this code runs inside runOnUiThread.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Log.d("Corona", "pause2 video");
                                        mRewardedVideoAd.pause(activity);
                                        Log.d("Corona", "resume2 video");
                                        mRewardedVideoAd.resume(activity);
                                    }
                                }, blackWorkAroundTime);
                            }
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
