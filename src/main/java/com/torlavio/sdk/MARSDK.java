package com.torlavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Lazily created singleton joining the ad module to the game: the game's Activity, the main
 * thread and the listener that results are handed to.
 */
public class MARSDK {
    /**
     * The tests reset this field by reflection under the name "instance", so renaming it breaks
     * their setUp.
     */
    private static MARSDK instance;
    private Activity context;
    private ResultListener resultListener;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public interface ResultListener {
        void onResult(int code, String msg);
    }

    public static MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Always posts, so even a call from the main thread runs after the current work finishes.
     */
    public void runOnMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    /**
     * With no listener set, the result is dropped.
     */
    public void onResult(int code, String msg) {
        if (resultListener != null) {
            resultListener.onResult(code, msg);
        }
    }
}
