// Stand-in for the Corona engine: work that runs with the runtime that owns a Lua state.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
