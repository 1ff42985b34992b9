/*
 * Lua function isServiceInstalled(name) that maps the name through IntentShare.networkToPackage
 * and returns true or false depending on whether a matching share target is installed.
 */
package plugin.systemshare;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class IsServiceInstalled implements NamedJavaFunction
{
    private static final String TAG = "CoronaShare";

    @Override
    public String getName()
    {
        return "isServiceInstalled";
    }

    @Override
    public int invoke(LuaState L)
    {
        try {
            String networkType = L.checkString(1);
            String network = IntentShare.networkToPackage(networkType);
            // An unsupported name, a missing activity and any exception all return nothing to Lua,
            // which Lua reads as nil rather than false.
            if (network == null)
                return 0;

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null)
                return 0;

            boolean installed = IntentShare.getInstalledPackage(coronaActivity.getApplicationContext(), network) != null;
            Log.i(TAG, "installed: " + network + " " + installed);

            L.pushBoolean(installed);
            return 1;
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
