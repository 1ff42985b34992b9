/*
 * Lua function openApp(url) that opens an Instagram URL. It prefers the Instagram app and falls
 * back to any viewer when that app is absent. Nothing is returned to Lua on any path.
 */
package plugin.systemshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class OpenApp implements NamedJavaFunction
{
    private static final String TAG = "CoronaShare";

    @Override
    public String getName()
    {
        return "openApp";
    }

    @Override
    public int invoke(final LuaState L)
    {
        try
        {
            final String url = L.checkString(1);
            Log.i(TAG, "open App:" + url);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null)
            {
                return 0;
            }
            // URLs that do not contain "instagram", in any letter case, are ignored without any
            // message.
            if (url.toLowerCase().contains("instagram"))
            {
                // startActivity runs on the UI thread, so invoke returns before the app opens.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Uri uri = Uri.parse(url);
                            Intent share = new Intent(Intent.ACTION_VIEW, uri);
                            // Restricting the package makes startActivity throw
                            // ActivityNotFoundException when Instagram is not installed, and that
                            // triggers the fallback.
                            share.setPackage("com.instagram.android");

                            try {
                                activity.startActivity(share);
                            } catch (ActivityNotFoundException ex) {
                                Log.d(TAG, "second try");
                                //If Instagram application not installed then open the url with any handler
                                share = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // With no package set, the system picks any handler for the URL.
                                // If none exists, the RuntimeException catch below logs the
                                // failure.
                                activity.startActivity(share);
                            }
                        }
                        catch (RuntimeException rex)
                        {
                            Log.d(TAG, rex.getLocalizedMessage());

                        }
                    }
                });
            }
            return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}
