/*
 * Lua function getUpTime, which returns the milliseconds since boot from
 * SystemClock.elapsedRealtime, deep sleep included, as a Lua number.
 */
package plugin.systemshare;

import android.os.SystemClock;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class UpTime implements NamedJavaFunction
{

    @Override
    public String getName()
    {
        return "getUpTime";
    }


    @Override
    public int invoke(LuaState L)
    {
        long  uptime = SystemClock.elapsedRealtime();
        L.pushNumber(uptime);
        return 1;
    }
}
