/*
 * Exposes a Lua function that builds an AdMob smart banner on the UI thread, wraps it in a
 * relative layout inside a full-screen frame, adds that frame to Corona's overlay and loads an ad
 * request. The static admobView and adContainer are the state shared with HideNative and
 * PlaceNative. invoke also stores a registry reference to the Lua callback and a dispatcher. On a
 * load failure the listener removes the frame and posts a task that calls the callback with
 * "admob". A call made while admobView is set is only logged.
 */
package plugin.admob;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua function 'showNative', which shows an AdMob smart banner in
 * Corona's overlay view. The Lua callback is called with "admob" when the ad fails to load.
 */
public class ShowNative implements NamedJavaFunction
{

	/**
	 * Assigned inside the UI-thread runnable, not in invoke itself; while non-null, invoke adds no
	 * new banner.
	 */
	public static AdView admobView;
	public static RelativeLayout adContainer;

	/**
	 * Gets the name of the Lua function as it would appear in the Lua script
	 */
	@Override
	public String getName()
	{
		return "showNative";
	}

	/**
	 * Only the exact strings "center" and "top" match, so any other value, including the default
	 * "bottom", gives Gravity.BOTTOM.
	 */
	private int gravityToEnum( String gravityString ) {
		if ( gravityString.equals( "center" ) )
			return Gravity.CENTER;
		if ( gravityString.equals( "top" ) )
			return Gravity.TOP;
		else
			return Gravity.BOTTOM;
	}
	
	/**
	 * Registry key of the Lua callback; replaced by each accepted invoke and released by
	 * callLuaCallBack.
	 */
	int luaFunctionReferenceKey;

	@Override
	public int invoke(LuaState luaState)
	{
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		Log.i("Corona", "Admob ShowNative called");



		if ((activity != null) && ( admobView == null)) {

			final String appId = luaState.checkString(1);
			final boolean testMode = luaState.checkBoolean(2);
			// Argument 3 should be a function, but a failed type check is only logged, so the
			// value is referenced anyway.
			luaFunctionReferenceKey = createLuaFunctionKey(luaState, 3);

			final int gravity = gravityToEnum( luaState.checkString(4, "bottom") );

			Log.i("Corona", "appId:" + appId + " testMode: " + testMode + "  gravity:" + gravity) ;

			// Created on the Lua thread so the ad listener, which runs elsewhere, can later post
			// work back to the Lua runtime.
			dispatcher = createDispatcher(luaState);

			// RUN ON MAIN THREAD
			activity.runOnUiThread(new Runnable() {
				public void run() {

					ShowNative.admobView = setupAdView(activity, appId, testMode);

					addView(activity, ShowNative.admobView, gravity);

					requestAd(ShowNative.admobView, testMode );

				}
			});
		} else {
			Log.i("Corona", "Admob ShowNative already visible");
		}

		// Pushes no results to Lua.
		return 0;
	}

	private AdView setupAdView(Activity act, String admobId, boolean testMode)
	{

		AdView newAdView = new AdView(act);

		newAdView.setAdSize(AdSize.SMART_BANNER);
		newAdView.setAdUnitId(admobId);
		newAdView.setAdListener(listener);
		
		return newAdView;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addView( CoronaActivity activity, View adMobView, int gravity ) {

		// The frame fills the overlay, and the relative layout inside it positions the ad.
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		FrameLayout mFrameLayout = new FrameLayout(activity);
		mFrameLayout.setLayoutParams(framelayout_params);

		RelativeLayout relativeLayout = new RelativeLayout(activity);
		mFrameLayout.addView(relativeLayout);

		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With both rules set, the ad is aligned to the parent's bottom and centered in the
		// parent.
		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		// The container is the relative layout; its parent is the frame that the failure listener
		// and HideNative remove.
		ShowNative.adContainer = relativeLayout;
		ShowNative.adContainer.addView(adMobView, adViewParams);

		activity.getOverlayView().addView(mFrameLayout);
	}

	private void requestAd(AdView adView, boolean testMode)
	{

		// One test device is always added, and three more are added only when testMode is true.
		AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

		if ( testMode ) {
			builder.addTestDevice("C291147CC7D2CD11E4AE75B3EB553957");
			builder.addTestDevice("34FE685FEBBE3C14DE8E56657F94D2E9");
			builder.addTestDevice("74c0c649983d8cf241680ca7d10b5e51");
		}

		AdRequest adRequest = builder.build();

		adView.loadAd(adRequest);
		adView.resume();
	}

	private CoronaRuntimeTaskDispatcher createDispatcher(LuaState luaState)
	{
		return new CoronaRuntimeTaskDispatcher(luaState);
	}

	private int createLuaFunctionKey(LuaState luaState, int luaFuncStackIndex)
	{
		try
		{
			// checkType throws when the argument at the index is not a function.
			luaState.checkType(luaFuncStackIndex, LuaType.FUNCTION);
		}
		catch (Exception ex)
		{
			Log.i("Corona", "createLuaFunctionKey failed");
			ex.printStackTrace();
		}

		luaState.pushValue(luaFuncStackIndex);
		// pushValue copies the argument to the top of the stack, and ref pops it into the registry
		// and returns its integer key.
		return luaState.ref(LuaState.REGISTRYINDEX);
	}

	private final AdListener listener = new AdListener()
	{
		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if ((activity != null) && admobView != null)
			{
				// RUN ON MAIN THREAD
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The frame layout that holds the container is what was added to the overlay,
						// so that frame is removed.
						activity.getOverlayView().removeView((View) adContainer.getParent());
						// Clearing admobView lets showNative build a new banner; adContainer keeps
						// its old value.
						admobView = null;
					}
				});
			}
			// Runs whether or not the view was removed, so Lua hears of every load failure.
			callLuaCallBack();
		}

		@Override
		public void onAdLoaded()
		{
			Log.i("Corona", "admob Loaded");
			if (admobView != null)
			{
				// Only reached once an ad has loaded successfully.
				admobView.setBackgroundColor(Color.BLACK);
			}
		}
	};


	private void callLuaCallBack() {

		CoronaRuntimeTask task = new CoronaRuntimeTask()
		{
			public void executeUsing(CoronaRuntime runtime)
			{
				try
				{
					LuaState luaState = runtime.getLuaState();
					// The callback is pushed first, then its key is released, so this reference
					// can be called at most once.
					luaState.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
					luaState.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
					Log.i("Corona", "callback Called");

					luaState.pushString("admob");

					// Calls with one argument and no results; any Lua error is caught and printed.
					luaState.call(1, 0);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};

		// The dispatcher is null only if no invoke was accepted.
		if (dispatcher != null)
		{
			dispatcher.send(task);
		}
	}

	private CoronaRuntimeTaskDispatcher dispatcher;
}
