// Stand-in for the Corona engine: one Lua state that runs the main Lua file, loads a plug-in
// for require "plugin.<name>" through plugin.<name>.LuaLoader and tells the listeners of its
// lifecycle.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();
    boolean exited;

    CoronaRuntime() {
        luaState.getGlobal("package");
        luaState.getField(-1, "searchers");
        luaState.pushJavaFunction(L -> {
            String name = L.checkString(1);
            try {
                L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                L.pushString("\n\tno plug-in '" + name + "'");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return 1;
        });
        luaState.rawSet(-2, luaState.length(-2) + 1);
        luaState.pop(2);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    void run(String mainLua) {
        tell(CoronaRuntimeListener::onLoaded);
        if (mainLua != null) {
            luaState.load(mainLua, "=main.lua");
            luaState.call(0, 0);
        }
        tell(CoronaRuntimeListener::onStarted);
    }

    void tell(BiConsumer<CoronaRuntimeListener, CoronaRuntime> call) {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.listeners)) {
            call.accept(listener, this);
        }
    }
}
