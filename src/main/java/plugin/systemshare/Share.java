/*
 * Lua function share(network, message, imageFile, url, smartUrl) that posts to one named social
 * app. It resolves the network name to a package fragment and turns an optional image file into a
 * content URI. Then, on the UI thread, it builds a Post and hands it to IntentShare.sendPost. It
 * never returns a value to Lua, so callers cannot learn whether sharing started.
 */
package plugin.systemshare;

import android.net.Uri;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.storage.FileContentProvider;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Share implements NamedJavaFunction
{
    private final static String TAG = "CoronaShare";

    /**
     * Copies the data in 1024-byte chunks until read returns -1, then closes both streams.
     */
    private void copyFile(FileInputStream in, FileOutputStream out) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        }  catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        }catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    @Override
    public String getName()
    {
        return "share";
    }

    @Override
    public int invoke(final LuaState L)
    {
        try
        {
            String networkName = L.checkString(1);
            final String message = L.checkString(2);
            // Arguments 3 to 5 are optional and default to no image, no link and false.
            String imageFileName = L.checkString(3, "");
            String url = L.checkString(4, null);
            boolean smartUrl = L.checkBoolean(5, false);

            final String network = IntentShare.networkToPackage(networkName);
            if (network == null)
                return 0;

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null)
                return 0;

            Uri uri = null;
            // An empty file name, which is the default, leaves uri null, so the post is text only.
            if (!imageFileName.equals("")) {
                uri = FileContentProvider.createContentUriForFile(coronaActivity.getApplicationContext(), imageFileName);

            }

            final Uri imgUri = uri;

            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Post post = new Post(null, message, imgUri, url, smartUrl);
                        // sendPost also returns false when there is no connection, and that case
                        // ends up in the same log line.
                        if (!IntentShare.sendPost(post, coronaActivity, network)) {
                            Log.e(TAG, networkName  + " not installed");
                        }
                    }
                    catch (RuntimeException rex)
                    {
                        Log.d(TAG, rex.getLocalizedMessage());

                    }
                }
            });
            return 0;
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
