/*
 * Lua function systemSharePanel(message, imageFile, url, smartUrl) that opens the system chooser
 * so the user can pick any app to share with. The arguments are read, and an optional image is
 * turned into a content URI, on the calling thread. The Post is built and the chooser started on
 * the UI thread with a fixed title. Nothing is returned to Lua.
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

public class SystemSharePanel implements NamedJavaFunction {
    private final static String TAG = "CoronaSharePanel";

    /**
     * Copies the data in 1024-byte chunks until read returns -1, then closes both streams.
     * Failures are only logged.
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
        return "systemSharePanel";
    }

    @Override
    public int invoke(final LuaState L) {
        try {
            final String message = L.checkString(1);
            Log.i(TAG, "message:" + message);
            // Only the message is required. The rest default to no image, no link and false.
            String imageFileName = L.checkString(2, "");
            String url = L.checkString(3, null);
            boolean smartUrl = L.checkBoolean(4, false);

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null)
                return 0;

            Uri uri = null;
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
                        // A null network means Post writes the message body and never the link.
                        // The false returned when there is no connection is ignored.
                        IntentShare.showSelector(post, coronaActivity,  "أرسل الى اصدقائك او انشر على صفحتك");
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
