package plugin.admob;

import android.util.Log;
import android.view.View;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua function 'hideNative', which removes and destroys the ad view
 * created by {@link ShowNative}.
 */
public class HideNative implements NamedJavaFunction
{
	/**
	 * Gets the name of the Lua function as it would appear in the Lua script
	 */
	@Override
	public String getName()
	{
		return "hideNative";
	}

	@Override
	public int invoke(final LuaState luaState)
	{

		try {
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			// Returns without scheduling anything when no ad is shown, so calling hideNative twice
			// is harmless.
			if ((activity != null) && ( ShowNative.admobView != null)) {
				Log.i("Corona", "hide Admob");
				// RUN ON MAIN THREAD
				activity.runOnUiThread(new Runnable() {
					public void run() {
						
						// Checked again on the UI thread because the view may have been cleared
						// after the outer check was made.
						if ( ShowNative.admobView != null) {
							Log.i("Corona", "clean admob");
							ShowNative.admobView.pause();
							ShowNative.admobView.destroyDrawingCache();
							ShowNative.admobView.destroy();
						}
						// The frame layout that holds the container is what was added to the overlay,
						// so that frame is removed.
						activity.getOverlayView().removeView((View) ShowNative.adContainer.getParent());
						ShowNative.adContainer = null;
						// Clearing this lets a later showNative create a new ad view.
						ShowNative.admobView = null;
					}
				});
			} else {
				Log.i("Corona", "Admob HideNative was not visible");
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return 0;
	}


	private static final String TAG = "Corona";
}
