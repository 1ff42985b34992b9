package plugin.admob;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for a Corona plugin.
 * <p>
 * Only the "invoke(LuaState)" function is required by the Lua plugin library.
 */
public class LuaLoader implements JavaFunction
{
	/**
	 * Registers the plugin's functions under the library name given as the first argument.
	 */
	@Override
	public int invoke(LuaState L)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new ShowNative(),
				new HideNative(),
				new PlaceNative()
		};

		// require passes the module name as the first argument, so the library is registered under
		// that name.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);

		// L.register leaves the library table on top of the stack; returning 1 gives it to
		// require.
		return 1;
	}
}
