// Stand-in for JNLua as the Corona engine ships it: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the arguments at 1..n of the state's stack; returns how many values on top it returns. */
    int invoke(LuaState L);
}
