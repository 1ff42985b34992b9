// Stand-in for JNLua's LuaState as the Corona engine ships it. The Lua work is done by LuaJ:
// this class keeps a stack of values for each call from Lua into Java, as the Lua C API does.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int MULTRET = -1;
    private static final int REFNIL = -1;

    private final Globals globals = JsePlatform.standardGlobals();
    /**
     * Holds only what Java stores through REGISTRYINDEX; Lua 5.1's registry also holds entries
     * such as _LOADED.
     */
    private final LuaTable registry = new LuaTable();
    private int nextRef = 1;
    private List<LuaValue> stack = new ArrayList<>();

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? index - 1 : stack.size() + index;
        return i >= 0 && i < stack.size() ? stack.get(i) : null;
    }

    private LuaValue argument(int index) {
        LuaValue v = value(index);
        return v == null ? LuaValue.NIL : v;
    }

    private LuaError argumentError(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + typeName(index) + ")");
    }

    private void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue function(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    push(args.arg(i));
                }
                try {
                    int n = f.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack = caller;
                }
            }
        };
    }

    // Loading and calling

    public void load(String chunk, String chunkName) {
        // A syntax error throws LuaJ's LuaError, where JNLua throws its LuaSyntaxException.
        push(globals.load(chunk, chunkName));
    }

    public void call(int argCount, int returnCount) {
        int base = stack.size() - argCount - 1;
        LuaValue f = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        stack.subList(base, stack.size()).clear();
        // Errors raised in the called function come out as LuaJ's LuaError, where JNLua throws its
        // LuaRuntimeException.
        Varargs results = f.invoke(LuaValue.varargsOf(args));
        int n = returnCount == MULTRET ? results.narg() : returnCount;
        for (int i = 1; i <= n; i++) {
            push(results.arg(i));
        }
    }

    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction f : functions) {
            module.set(f.getName(), function(f));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        push(module);
    }

    // Stack

    public void pushValue(int index) {
        push(argument(index));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction f) {
        push(function(f));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    public void remove(int index) {
        stack.remove(index > 0 ? index - 1 : stack.size() + index);
    }

    // Types and conversions

    public LuaType type(int index) {
        LuaValue v = value(index);
        return v == null ? null : LuaType.valueOf(v.typename().toUpperCase());
    }

    public String typeName(int index) {
        LuaType t = type(index);
        return t == null ? "no value" : t.displayText();
    }

    public boolean isTable(int index) {
        return argument(index).istable();
    }

    public boolean isBoolean(int index) {
        return argument(index).isboolean();
    }

    public boolean isString(int index) {
        return argument(index).isstring();
    }

    public String toString(int index) {
        LuaValue v = argument(index);
        return v.isstring() ? v.tojstring() : null;
    }

    public int toInteger(int index) {
        return argument(index).toint();
    }

    public double toNumber(int index) {
        return argument(index).todouble();
    }

    public boolean toBoolean(int index) {
        return argument(index).toboolean();
    }

    // Argument checks

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argumentError(index, type.displayText());
        }
    }

    public String checkString(int index) {
        if (!isString(index)) {
            throw argumentError(index, "string");
        }
        return toString(index);
    }

    public String checkString(int index, String defaultValue) {
        return argument(index).isnil() ? defaultValue : checkString(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return toBoolean(index);
    }

    public boolean checkBoolean(int index, boolean defaultValue) {
        return argument(index).isnil() ? defaultValue : checkBoolean(index);
    }

    public int checkInteger(int index) {
        if (!argument(index).isnumber()) {
            throw argumentError(index, "number");
        }
        return argument(index).checknumber().toint();
    }

    public int checkInteger(int index, int defaultValue) {
        return argument(index).isnil() ? defaultValue : checkInteger(index);
    }

    // Tables

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void getField(int index, String key) {
        push(argument(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = argument(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(argument(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = argument(index);
        table.rawset(key, popValue());
    }

    public int length(int index) {
        return argument(index).rawlen();
    }

    public boolean next(int index) {
        LuaValue table = argument(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    // References

    public int ref(int index) {
        LuaValue table = argument(index);
        LuaValue v = popValue();
        if (v.isnil()) {
            return REFNIL;
        }
        // One counter serves every table and unref never frees a number for reuse, whereas
        // luaL_ref numbers each table on its own and reuses freed numbers.
        int ref = nextRef++;
        table.rawset(ref, v);
        return ref;
    }

    public void unref(int index, int ref) {
        if (ref >= 0) {
            argument(index).rawset(ref, LuaValue.NIL);
        }
    }
}
