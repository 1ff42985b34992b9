// Stand-in for the Corona engine's activity: its content is the overlay view, creating it starts
// the runtime with the main Lua file named by the "main.lua" extra (a path), and its lifecycle is
// passed on to the runtime's listeners.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {
    public static final String EXTRA_MAIN_LUA = "main.lua";

    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    CoronaRuntime runtime;
    private FrameLayout overlay;
    private final SparseArray<OnActivityResultHandler> resultHandlers = new SparseArray<>();
    private int nextRequestCode = 1;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlay = new FrameLayout(this);
        setContentView(overlay);
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime();
        String path = getIntent().getStringExtra(EXTRA_MAIN_LUA);
        try {
            runtime.run(path == null ? null : new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public CoronaRuntime getRuntime() {
        return runtime;
    }

    public ViewGroup getOverlayView() {
        return overlay;
    }

    public int registerActivityResultHandler(OnActivityResultHandler handler) {
        int requestCode = nextRequestCode++;
        resultHandlers.put(requestCode, handler);
        return requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultHandler handler = resultHandlers.get(requestCode);
        if (handler != null) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        runtime.tell(CoronaRuntimeListener::onSuspended);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            runtime.tell(CoronaRuntimeListener::onResumed);
        }
    }

    @Override
    protected void onDestroy() {
        runtime.tell(CoronaRuntimeListener::onExiting);
        runtime.exited = true;
        CoronaEnvironment.activity = null;
        CoronaEnvironment.listeners.clear();
        super.onDestroy();
    }
}
