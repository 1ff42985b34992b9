// Stand-in for the Corona engine: events and listener references in a Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua {
    public static final int REFNIL = -1;

    private CoronaLua() {
    }

    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.type(index) == LuaType.FUNCTION) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean isFunction = L.type(-1) == LuaType.FUNCTION;
        L.pop(1);
        return isFunction;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /** Pops the event on top and calls the listener that ref names with it; returns the number of results pushed. */
    public static int dispatchEvent(LuaState L, int ref, int resultCount) {
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        if (L.type(-1) == LuaType.FUNCTION) {
            L.pushValue(-2);
            L.call(1, resultCount);
        } else if (L.isTable(-1)) {
            L.getField(-2, "name");
            L.getField(-2, L.toString(-1));
            L.remove(-2);
            L.pushValue(-2);
            L.pushValue(-4);
            L.call(2, resultCount);
            L.remove(-resultCount - 1);
        } else {
            L.pop(2);
            return 0;
        }
        L.remove(-resultCount - 1);
        return resultCount;
    }
}
