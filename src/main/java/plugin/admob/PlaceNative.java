package plugin.admob;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua function 'placeNative', which moves the ad container created by
 * {@link ShowNative} to the given x and y position.
 */
public class PlaceNative implements NamedJavaFunction
{
	/**
	 * Gets the name of the Lua function as it would appear in the Lua script
	 */
	@Override
	public String getName()
	{
		return "placeNative";
	}

	int margin = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public int invoke(final LuaState luaState)
	{

		try {
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if ((activity != null) && (ShowNative.admobView != null)) {

				// Both arguments must be integers; checkInteger throws otherwise, which the catch
				// below only prints.
				final int xPos = luaState.checkInteger(1);
				final int yPos = luaState.checkInteger(2);

				// RUN ON MAIN THREAD
				activity.runOnUiThread(new Runnable() {
					public void run() {

						// MOVE
						if (ShowNative.adContainer != null) {

							Log.i("Corona", "place banner position" + xPos + ":" + yPos);
							// Coordinates are in pixels relative to the container's parent, for
							// example placeNative(0, 100) puts the top-left corner 100 pixels
							// down.
							ShowNative.adContainer.setY(yPos);
							ShowNative.adContainer.setX(xPos);

							ShowNative.adContainer.requestLayout();
							
						}
					}
				});
			} else {
				// Logged when there is no activity or no ad view, so the move is skipped.
				Log.i("Corona", "Admob HideBanner was not visible");
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return 0;
	}


	private static final String TAG = "Corona";
}
