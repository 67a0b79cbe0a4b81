package com.brilerel.robot;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilerel.robot.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app on Robolectric as Android would (the manifest's Application, then the
 * launcher activity) and stands in for the phone's screen and touch, reading one action a line from
 * standard input. Tests drive the app through the same actions. Not a test itself.
 */
public class AppDriver {
    private final PrintStream console;
    /** What the current action printed. */
    private final java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(printed, true, java.nio.charset.StandardCharsets.UTF_8);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Windows of activities that are not in front: finished, or below another one. */
    private final java.util.Set<View> closed = new java.util.HashSet<>();
    /** The activity each dialog or popup window made outside any activity was first seen over. */
    private final java.util.Map<View, Activity> owners = new java.util.WeakHashMap<>();
    private Activity resumed;
    private int toasts;
    /** The notifications already printed. */
    private final java.util.Set<android.app.Notification> notified = new java.util.HashSet<>();
    /** The services the app started and has not stopped, as the phone runs them. */
    private final java.util.Map<ComponentName, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    /** Each view animation running, with its view, until a frame after it has run out. */
    private final java.util.Map<View, android.view.animation.Animation> animations = new java.util.HashMap<>();
    /** The front activity whose focus a dialog or popup over it has taken, at the last look. */
    private Activity unfocused;
    /** The last intent for another app of the phone (camera, gallery, settings), which is not here. */
    public Intent outside;
    private final Application app = RuntimeEnvironment.getApplication();

    public AppDriver(PrintStream console) {
        this.console = console;
        // a new app process: the toast throttle that utils.ToastUtils keeps in statics starts empty
        try {
            java.lang.reflect.Field last = com.brilerel.robot.utils.ToastUtils.class.getDeclaredField("lastMsg");
            last.setAccessible(true);
            last.set(null, "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the stand-ins' state with that of a start file's text (as -Dstandin.file gives it at start). */
    public static void seed(String startFile) {
        standin.aliyun.Cloud.seed(startFile);
        standin.ablecloud.Cloud.seed(startFile);
    }

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver driver = new AppDriver(System.out);
            String log = System.getenv("APP_LOG");
            if (log != null) {
                // the app's log, on the terminal and in the file that the stand-in logcat (stubs/bin/logcat) reads
                FileOutputStream file = new FileOutputStream(log);
                org.robolectric.shadows.ShadowLog.stream = new PrintStream(new java.io.OutputStream() {
                    @Override
                    public void write(int b) throws java.io.IOException {
                        System.err.write(b);
                        file.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws java.io.IOException {
                        System.err.write(b, off, len);
                        file.write(b, off, len);
                    }
                }, true);
            }
            standin.ablecloud.Cloud.get(); // the AbleCloud robots, access points included, are up from the start
            driver.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) driver.act(line.trim());
            }
        }
    }

    /** Starts the launcher activity of the manifest, as the phone's home screen does. */
    public String launch() {
        printed.reset();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(home, 0).get(0).activityInfo;
        // the phone's Wi-Fi scan has found nothing yet (an empty list, as on a phone)
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        start(home.setClassName(info.packageName, info.name), -1);
        settle(300);
        out.println("> " + front());
        return flush();
    }

    private String flush() {
        String text = printed.toString(java.nio.charset.StandardCharsets.UTF_8);
        console.print(text);
        printed.reset();
        return text;
    }

    /** Runs one action line and prints "> " and the front activity's simple name; returns what it printed. */
    public String act(String line) {
        printed.reset();
        String[] w = line.split("\\s+", 3);
        String rest = w.length > 2 ? w[2] : "";
        try {
            switch (w[0]) {
                case "tap":
                case "longtap": {
                    int n = w.length > 2 ? Integer.parseInt(rest) : 0;
                    List<View> lists = views(w[1]);
                    View v = !lists.isEmpty() && lists.get(0) instanceof AbsListView ? lists.get(0) : find(w[1], n);
                    if (v == null) return flush();
                    boolean tap = w[0].equals("tap");
                    if (tap && tapRow(v, n)) break;
                    // a touch on a view that takes no clicks lands on the clickable view around it
                    while (!(tap ? v.isClickable() : v.isLongClickable()) && v.getParent() instanceof View) v = (View) v.getParent();
                    if (tap) v.performClick();
                    else v.performLongClick();
                    break;
                }
                case "drag": {
                    String[] c = rest.split("\\s+");
                    View v = find(w[1], c.length > 4 ? Integer.parseInt(c[4]) : 0);
                    if (v == null) return flush();
                    drag(v, Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]));
                    break;
                }
                case "type": {
                    View v = find(w[1], 0);
                    if (v == null) return flush();
                    if (v instanceof android.widget.TimePicker) {
                        // type PICKER HH:MM turns a time picker to that time
                        String[] hm = rest.split(":");
                        ((android.widget.TimePicker) v).setHour(Integer.parseInt(hm[0].trim()));
                        ((android.widget.TimePicker) v).setMinute(Integer.parseInt(hm[1].trim()));
                    } else if (v instanceof android.widget.SeekBar) {
                        // type BAR N slides a seek bar to N
                        ((android.widget.SeekBar) v).setProgress(Integer.parseInt(rest.trim()));
                    } else {
                        // as the keyboard does: one edit of the field's own text, which its watchers see
                        android.text.Editable text = ((EditText) v).getText();
                        text.replace(0, text.length(), rest);
                    }
                    break;
                }
                case "back":
                    back();
                    break;
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "texts":
                    for (View v : shown(topWindow())) {
                        if (v instanceof TextView) out.println(idName(v) + ": " + ((TextView) v).getText());
                    }
                    break;
                case "shot":
                    shot(w[1]);
                    break;
                case "open":
                    open(w[1], rest);
                    break;
                case "pref":
                    pref(w[1], rest);
                    break;
                case "answer":
                    answer(w[1]);
                    break;
                case "wifi":
                    wifi(w[1], rest.isEmpty() ? "02:00:00:00:00:00" : rest);
                    break;
                case "report":
                case "event":
                    standin(w[0], w[1], rest);
                    break;
                default:
                    out.println("unknown action: " + w[0]);
                    return flush();
            }
        } catch (RuntimeException e) {
            out.println(w[0] + " failed: " + e);
        }
        settle(200);
        toasts();
        out.println("> " + front());
        return flush();
    }

    /**
     * A tap on a row of a list or grid (N is the row when ID names the list itself), or on a view
     * in a row that takes no click of its own, is the list's item click, as a touch there would be.
     * (A spinner is no list: a tap on it opens its drop-down.)
     */
    private static boolean tapRow(View v, int n) {
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
            return true;
        }
        for (View row = v; !row.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) row.getParent();
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return true;
            }
        }
        return false;
    }

    /** Prints the toast and the notifications' titles that appeared since the last action, as the phone would show them. */
    private void toasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
        }
    }

    /** The front activity's simple class name, or "none" once the app has left the screen. */
    public String front() {
        return stack.isEmpty() ? "none" : stack.get(stack.size() - 1).get().getClass().getSimpleName();
    }

    public Activity frontActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The shown views of the top window with the given id name, in layout order (else those of the activity below a popup that takes no focus). */
    public List<View> views(String idName) {
        List<View> found = new ArrayList<>();
        int id = idOf(idName);
        if (id == 0) return found;
        View top = topWindow();
        for (View v : shown(top)) if (v.getId() == id) found.add(v);
        // a popup that takes no focus lets touches outside it through to the activity below
        if (found.isEmpty() && top != null && frontActivity() != null && takesNoFocus(top)) {
            for (View v : shown(frontActivity().getWindow().getDecorView())) if (v.getId() == id) found.add(v);
        }
        return found;
    }

    /** The text of the first shown view with that id name in the top window. */
    public String text(String idName) {
        return ((TextView) views(idName).get(0)).getText().toString();
    }

    private View find(String idName, int n) {
        if (idOf(idName) == 0) {
            out.println("unknown id: " + idName);
            return null;
        }
        List<View> found = views(idName);
        if (found.size() <= n) {
            out.println("no shown view " + idName + (n > 0 ? " " + n : "") + " in the top window");
            return null;
        }
        return found.get(n);
    }

    private int idOf(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "-" : app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    /** The root views of the windows on screen, the last one on top. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top window: a showing dialog or popup of the front activity first, else the front activity. */
    private View topWindow() {
        Activity front = frontActivity();
        if (front == null) return null;
        View decor = front.getWindow().getDecorView();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // an activity's own window is never over the front one (a dialog shown in onCreate is added before it)
            if (root == decor || closed.contains(root) || isActivityWindow(root)) continue;
            if (ownerOf(root, front) == front && root.isShown()) return root;
        }
        return decor;
    }

    private static boolean takesNoFocus(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0;
    }

    private static boolean isActivityWindow(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    /** The activity a dialog or popup window was shown over: the one its views were made in, else the front one when first seen. */
    private Activity ownerOf(View root, Activity front) {
        for (Context c = root.getContext(); c instanceof android.content.ContextWrapper; c = ((android.content.ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) return (Activity) c;
        }
        owners.putIfAbsent(root, front);
        return owners.get(root);
    }

    private static List<View> shown(View root) {
        List<View> all = new ArrayList<>();
        if (root != null && root.isShown()) collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() == View.VISIBLE) collect(g.getChildAt(i), all);
            }
        }
    }

    /** A finger put down at (x1, y1) of the view, moved in ten steps to (x2, y2) and lifted. */
    private static void drag(View v, float x1, float y1, float x2, float y2) {
        // the finger lands on what the screen shows: draw the window first, as the phone has
        View root = v.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Back, as the phone's back key: to the focused view of the top window, then its window. */
    private void back() {
        View root = topWindow();
        if (root == null) return;
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** Lets the main looper and background work run for ms milliseconds, following activity starts and finishes. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // at least ms of the phone's clock passes too, however slow the machine
        for (long passed = 0; passed < ms || System.currentTimeMillis() < end; passed += 10) {
            frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            followActivities();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
        frame();
        focus();
    }

    /**
     * The phone's next frame tells a view that its animation has run out (View.onAnimationEnd),
     * which Robolectric's animation runner, ending and clearing it, does not.
     */
    private void frame() {
        for (java.util.Iterator<java.util.Map.Entry<View, android.view.animation.Animation>> i = animations.entrySet().iterator(); i.hasNext(); ) {
            java.util.Map.Entry<View, android.view.animation.Animation> e = i.next();
            if (!e.getValue().hasEnded()) continue;
            i.remove();
            try {
                java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(e.getKey());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        for (View root : windows()) {
            for (View v : shown(root)) {
                if (v.getAnimation() != null && !v.getAnimation().hasEnded()) animations.put(v, v.getAnimation());
            }
        }
    }

    /** As the phone's window manager: a dialog or focusable popup over the front activity takes its focus and gives it back when it closes. */
    private void focus() {
        Activity front = frontActivity();
        if (front == null || front != resumed) return;
        View top = topWindow();
        boolean over = top != front.getWindow().getDecorView() && !takesNoFocus(top);
        if (over == (unfocused == front)) return;
        stack.get(stack.size() - 1).windowFocusChanged(!over);
        unfocused = over ? front : null;
    }

    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).clearNextStartedActivities();
                start(next.intent, next.requestCode);
                changed = true;
            }
            changed |= followServices();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i, true);
                    changed = true;
                    break;
                }
            }
        }
    }

    /** Runs each service the app starts (created once, then its start command) and stops it when the app stops it. */
    private boolean followServices() {
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(i.getComponent());
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    out.println("no service " + i.getComponent().getClassName());
                    continue;
                }
                services.put(i.getComponent(), c);
            }
            c.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            if (services.containsKey(i.getComponent())) services.remove(i.getComponent()).destroy();
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            allow(intent);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ActivityInfo info = resolve(intent);
            if (info == null) {
                outside = intent;
                out.println("no activity for " + intent);
                return;
            }
            component = new ComponentName(info.packageName, info.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("no activity " + component.getClassName());
            return;
        }
        ActivityInfo info = activityInfo(component);
        boolean singleTask = info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.size() - 1, false);
        }
        if (singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls) continue;
                while (stack.size() > i + 1) finish(stack.size() - 1, false);
                ActivityController<? extends Activity> c = stack.get(i);
                if (singleTask || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    if (c.get() == resumed) c.pause().newIntent(intent).resume();
                    else c.newIntent(intent).restart().start().resume().windowFocusChanged(true);
                    resumed = c.get();
                    closed.remove(c.get().getWindow().getDecorView());
                    return;
                }
                finish(i, false);
                break;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean belowResumed = below != null && below.get() == resumed;
        if (belowResumed) below.pause();
        if (below != null) closed.add(below.get().getWindow().getDecorView());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
        stack.add(c);
        requestCodes.add(requestCode);
        c.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        resumed = c.get();
        if (belowResumed) below.stop();
    }

    /** The phone's permission dialog, answered "Allow": grants what was asked and hands the answer back. */
    private void allow(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(frontActivity()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void finish(int i, boolean resumeBelow) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        boolean wasResumed = c.get() == resumed;
        if (!c.get().isFinishing()) c.get().finish();
        if (wasResumed) {
            c.pause();
            resumed = null;
        }
        if (resumeBelow && wasResumed && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                ShadowActivity child = shadowOf(c.get());
                shadowOf(below.get()).receiveResult(c.getIntent(), child.getResultCode(), child.getResultIntent());
            }
            below.restart().start().resume().windowFocusChanged(true);
            resumed = below.get();
            closed.remove(below.get().getWindow().getDecorView());
        }
        if (wasResumed) c.stop();
        c.destroy();
        closed.add(c.get().getWindow().getDecorView());
    }

    private ActivityInfo resolve(Intent intent) {
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo;
    }

    private ActivityInfo activityInfo(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** open CLASS [KEY=VALUE [int|long|bool] ...]: starts an activity of the app with extras (strings unless typed), as the system would. */
    private void open(String name, String extras) throws RuntimeException {
        String found = null;
        try {
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(name) || a.name.endsWith("." + name)) found = a.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (found == null) {
            out.println("no activity " + name);
            return;
        }
        Intent intent = new Intent().setClassName(app.getPackageName(), found);
        String[] w = extras.split("\\s+");
        for (int i = 0; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (eq <= 0) continue;
            String key = w[i].substring(0, eq), value = w[i].substring(eq + 1);
            switch (i + 1 < w.length ? w[i + 1] : "string") {
                case "int":
                    intent.putExtra(key, Integer.parseInt(value));
                    break;
                case "long":
                    intent.putExtra(key, Long.parseLong(value));
                    break;
                case "bool":
                    intent.putExtra(key, Boolean.parseBoolean(value));
                    break;
                default:
                    intent.putExtra(key, value);
            }
        }
        start(intent, -1);
    }

    /**
     * answer FILE: the other app that the app's last request went to answers it with that file of this
     * machine: the camera writes it to the Uri the app passed, the gallery hands back its Uri.
     */
    private void answer(String file) {
        if (outside == null) {
            out.println("no request for another app");
            return;
        }
        android.net.Uri output = outside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output == null) {
            data = new Intent().setData(android.net.Uri.fromFile(new java.io.File(file)));
        } else {
            try (java.io.OutputStream to = app.getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(java.nio.file.Paths.get(file), to);
            } catch (java.io.IOException e) {
                out.println("answer failed: " + e.getMessage());
                return;
            }
        }
        shadowOf(frontActivity()).receiveResult(outside, Activity.RESULT_OK, data);
        outside = null;
    }

    /** pref KEY VALUE [int|long|bool]: stores a value the way utils.SpUtils does. */
    private void pref(String key, String rest) {
        String[] w = rest.split("\\s+");
        String type = w.length > 1 ? w[1] : "string";
        switch (type) {
            case "int":
                SpUtils.saveInt(app, key, Integer.parseInt(w[0]));
                break;
            case "long":
                SpUtils.saveLong(app, key, Long.parseLong(w[0]));
                break;
            case "bool":
                SpUtils.saveBoolean(app, key, Boolean.parseBoolean(w[0]));
                break;
            default:
                SpUtils.saveString(app, key, w[0]);
        }
    }

    /** wifi SSID [BSSID]: the phone's Wi-Fi is on and connected to that network. */
    private void wifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** report / event IOTID JSON: the stand-in robot reports, through the stand-in cloud. */
    private void standin(String what, String iotId, String json) {
        if (what.equals("event")) {
            standin.aliyun.Cloud.event(iotId, json);
        } else if (standin.ablecloud.Cloud.get().robot(iotId) != null) {
            try {
                standin.ablecloud.Cloud.get().report(iotId, new org.json.JSONObject(json));
            } catch (org.json.JSONException e) {
                out.println("bad JSON: " + e.getMessage());
            }
        } else {
            standin.aliyun.Cloud.report(iotId, json);
        }
    }

    /** shot FILE: a PNG of the front activity with its top dialog or popup. */
    private void shot(String file) {
        View decor = frontActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View top = topWindow();
        if (top != null && top != decor) {
            int[] at = new int[2];
            top.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            top.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (java.io.IOException e) {
            out.println("shot failed: " + e.getMessage());
        }
    }
}
