// Replacement for badoo's WeakHandler (android-weak-handler, not served): a main-thread Handler whose
// queued runnables and callback are reached through weak references, so a queued message does not keep
// its owner alive. The WeakHandler itself holds them strongly until they run or are removed.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class WeakHandler {
    private final Handler.Callback callback;
    private final Set<Runnable> pending = new HashSet<>();
    private final Handler handler;

    public WeakHandler() {
        this(null);
    }

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        handler = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        synchronized (pending) {
            pending.add(r);
        }
        WeakReference<Runnable> ref = new WeakReference<>(r);
        return handler.postDelayed(() -> {
            Runnable target = ref.get();
            if (target == null) return;
            synchronized (pending) {
                pending.remove(target);
            }
            target.run();
        }, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /** token null removes every pending runnable and message. */
    public final void removeCallbacksAndMessages(Object token) {
        if (token == null) {
            synchronized (pending) {
                pending.clear();
            }
        }
        handler.removeCallbacksAndMessages(token);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = callback.get();
            if (cb != null) cb.handleMessage(msg);
        }
    }
}
