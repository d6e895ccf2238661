package com.epson.mtputter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.mtputter.activities.MTGolfPutterBaseActivity;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Android's part for the app under Robolectric: starts activities by resolving their
 * intents against the manifest (launch modes, REORDER_TO_FRONT, CLEAR_TOP, results), runs the
 * lifecycle, and sends the page's plugin calls through the running Cordova PluginManager on a
 * "JavaBridge" thread, as the WebView does. Every plugin result is recorded and, with an output
 * stream, printed; so is every change of the showing screen.
 */
public class AppHost {

    /** One result a plugin sent to the page. */
    public static final class Result {
        public final String call;
        public final PluginResult.Status status;
        public final boolean keep;
        public final String message;

        Result(String call, PluginResult result) {
            this.call = call;
            // The status number maps to the enum by its position.
            this.status = PluginResult.Status.values()[result.getStatus()];
            this.keep = result.getKeepCallback();
            this.message = result.getMessage();
        }

        public JSONObject json() {
            try {
                return new JSONObject(message);
            } catch (JSONException e) {
                throw new AssertionError(call + " did not answer an object: " + message, e);
            }
        }

        @Override
        public String toString() {
            return "< " + call + " " + status + (keep ? " (keep)" : "") + " " + message;
        }
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        Activity requester;
        Intent requestIntent;
        /**
         * setup() takes a new activity up to resumed.
         */
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Results are added on the bridge thread while the test reads them. Iteration must hold the
     * list's lock, as last() does.
     */
    public final List<Result> results = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private final ExecutorService asyncTaskThread = Executors.newSingleThreadExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HandlerThread bridge = new HandlerThread("JavaBridge");
    /**
     * Each TextureView is mapped to the SurfaceTexture it was given. It gets exactly one until it
     * leaves its window.
     */
    private final Map<TextureView, SurfaceTexture> surfaces = new java.util.HashMap<>();
    private int callbackIds;
    private String lastScreen = "";
    private Toast lastToast;

    /** @param out where results and screens are printed, or null */
    public AppHost(PrintStream out) {
        this.out = out;
        // AsyncTask.execute() runs tasks one after another on a thread of their own, as Android's
        // serial executor does; counting them lets settle() wait for them. Tasks given to the
        // thread pool run at once, each on its own thread, as on Android.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (!calledFrom("execute")) {
                if (!pool.isShutdown()) {
                    pool.execute(task);
                }
                return;
            }
            // The count goes up before the task is queued, so settle() never sees zero while the
            // task is pending.
            backgroundTasks.incrementAndGet();
            asyncTaskThread.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
        // The bridge must be running before the first send() posts to it.
        bridge.start();
        standin.BillingService.install(app);
        standin.SensorPeer.install(app);
    }

    /** Opens the app from the launcher. */
    public AppHost launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity that answers the launcher intent is used.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, -1, null);
        settle();
        return this;
    }

    /** Starts an activity from outside the app, as another app or the system would. */
    public void open(Intent intent) {
        // NEW_TASK marks a start from outside the app, as another app or the system makes it.
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
        settle();
    }

    /** Opens a URI as a browser would, e.g. a deep link. */
    public void view(String uri) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public int count(Class<? extends Activity> cls) {
        int n = 0;
        for (Entry e : stack) {
            n += cls.isInstance(e.controller.get()) ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).controller.get())) {
                return (T) stack.get(i).controller.get();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the page's plugin calls

    /**
     * Sends one cordova.exec call as the page's JavaScript would, and waits until the app is idle.
     * Returns the results it got by then.
     */
    public List<Result> call(final String service, final String action, final String rawArgs) {
        // Only results that arrive from this call onward are returned, up to the end of settle().
        final int first = results.size();
        send(service, action, rawArgs);
        settle();
        return new ArrayList<>(results.subList(first, results.size()));
    }

    /** Sends one cordova.exec call and returns once the plugin's execute has returned. */
    public void send(final String service, final String action, final String rawArgs) {
        final String label = service + "." + action;
        print("> " + label + " " + rawArgs);
        CordovaActivity host = find(CordovaActivity.class);
        if (host == null) {
            throw new IllegalStateException("no Cordova activity is running");
        }
        final CordovaWebView webView = appView(host);
        final CountDownLatch done = new CountDownLatch(1);
        // A counter keeps each callback id unique, for example "CordovaBridgeAppControl3".
        final String callbackId = service + (++callbackIds);
        // The plugin runs on the bridge thread, never on the main thread, as under a real WebView.
        bridge.getThreadHandler().post(() -> {
            // The same steps as PluginManager.exec, with a context that reports what it sends.
            CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
            CallbackContext context = new CallbackContext(callbackId, webView) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    // Once a result without keepCallback has been sent, the context is finished.
                    // Later results are neither recorded nor sent.
                    synchronized (this) {
                        if (isFinished()) {
                            return;
                        }
                        record(label, result);
                        super.sendPluginResult(result);
                    }
                }
            };
            try {
                // Errors map to results as in PluginManager.exec: an unknown service, an unknown
                // action, bad JSON, or any other exception with its message.
                if (plugin == null) {
                    context.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                } else if (!plugin.execute(action, rawArgs, context)) {
                    context.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
            } catch (JSONException e) {
                context.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            } catch (Exception e) {
                context.error(e.getMessage());
            } finally {
                done.countDown();
            }
        });
        // A plugin may post to the main thread and wait for it, so the main looper is idled every
        // 2 ms until execute returns.
        while (done.getCount() > 0) {
            ShadowLooper.idleMainLooper();
            pause(2);
        }
    }

    /** The last result of the given call, e.g. "CordovaBridgeAppControl.START_APP". */
    public Result last(String call) {
        synchronized (results) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if (results.get(i).call.equals(call)) {
                    return results.get(i);
                }
            }
        }
        return null;
    }

    private void record(String label, PluginResult result) {
        Result r = new Result(label, result);
        results.add(r);
        print(r.toString());
    }

    private static CordovaWebView appView(CordovaActivity activity) {
        try {
            // The field name must match CordovaActivity's private web view field.
            Field f = CordovaActivity.class.getDeclaredField("appView");
            f.setAccessible(true);
            return (CordovaWebView) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the user

    /** Clicks the view with this id name on the showing dialog, or else on the showing screen. */
    public void click(String idName) {
        click(idName, 1);
    }

    /**
     * Taps the view this many times in a row, quicker than the screens' double-tap guard. The
     * first tap comes at a user's pace: after the guard of the tap before has passed.
     */
    public void click(String idName, int taps) {
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null) {
            view = findByName(dialog.getWindow().getDecorView(), idName);
        }
        if (view == null) {
            view = findByName(top().getWindow().getDecorView(), idName);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + lastScreen);
        }
        print("> click " + idName + (taps > 1 ? " x" + taps : ""));
        // For the app's screens, the first tap waits up to 2 s for mClickable to come back. A tap
        // made too early would be ignored by the screen.
        for (long end = System.currentTimeMillis() + 2000; top() instanceof MTGolfPutterBaseActivity
                && !(Boolean) AppState.field(top(), "mClickable") && System.currentTimeMillis() < end;) {
            pause(20);
        }
        // Later taps follow at once, inside the guard.
        for (int i = 0; i < taps; i++) {
            if (view.isClickable()) {
                view.performClick();
            } else {
                // A view that takes no clicks itself (e.g. one that holds a button): a tap on its middle.
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // A view at (100, 200) that is 80×40 is tapped at (140, 220).
                float x = at[0] + view.getWidth() / 2f;
                float y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        settle();
    }

    /**
     * Opens a web page in the browser; when the page sends the browser on to a link of the app
     * (as a sign-in page does), the link opens the app.
     */
    public void browse(String url) throws java.io.IOException {
        print("> browse " + url);
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Redirects are read rather than followed. Only a Location that is not http(s), such as an
        // app link, is opened.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        if (location != null && !location.startsWith("http")) {
            view(location);
        }
    }

    /** Connects the device to a network, or takes it off. */
    public void network(boolean connected) {
        print("> network " + (connected ? "on" : "off"));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null network info reads as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Swipes the showing screen's pages to the next page, or the previous one. */
    public void swipe(boolean next) {
        print("> swipe " + (next ? "next" : "previous"));
        android.support.v4.view.ViewPager pager = findView(top().getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        pager.setCurrentItem(pager.getCurrentItem() + (next ? 1 : -1), true);
        settle();
    }

    /** Lets the app run, as its user waits, until the condition holds; false if it never did. */
    public boolean await(java.util.function.BooleanSupplier condition, long ms) {
        // The condition is checked before each settle(). Since settle() can run for a long time,
        // the wait may go past ms.
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            settle();
        }
        return true;
    }

    /** Picks the item at this position of the list on the showing dialog, or else on the screen. */
    public void pick(int position) {
        print("> pick " + position);
        Dialog dialog = dialog();
        android.widget.ListView list = findView((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(),
                android.widget.ListView.class);
        // The child index counts from the first visible row, so the position must be on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        settle();
    }


    /** The first view of this type in the tree, or null. */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app goes to the background (home key), or comes back to the front with false. */
    public void background(boolean away) {
        print("> background " + away);
        if (away) {
            pauseTop();
        } else {
            bringBack(stack.get(stack.size() - 1));
        }
        settle();
    }

    /** Presses the back key. */
    public void back() {
        print("> back");
        Dialog dialog = dialog();
        if (dialog != null) {
            // A showing dialog takes the back key instead of the screen.
            dialog.onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    private View findByName(View root, String idName) {
        String pkg = app.getPackageName();
        String name = idName;
        if (idName.startsWith("android:")) {
            pkg = "android";
            name = idName.substring("android:".length());
        }
        // getIdentifier() gives 0 for an unknown name, and that means no view.
        int id = app.getResources().getIdentifier(name, "id", pkg);
        return id == 0 ? null : findShown(root, id);
    }

    /** The view with this id that shows on the screen (a ViewPager also holds pages beside it). */
    private static View findShown(View view, int id) {
        // This skips hidden views and views that are laid out but off screen, such as the pages
        // beside the current one. A view of width 0 is not laid out yet and is still searched.
        if (view.getVisibility() != View.VISIBLE
                || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing dialog of the screen on top; a screen below keeps its own. */
    private Dialog dialog() {
        Dialog dialog = showingDialog();
        android.content.Context owner = dialog == null ? null : dialog.getContext();
        // A dialog's context may be a wrapper, so it is unwrapped to the activity that owns it. A
        // dialog without an owning activity counts as the top screen's.
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return !(owner instanceof Activity) || owner == top() ? dialog : null;
    }

    public static Dialog showingDialog() {
        // Only the latest dialog is considered, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ---------------------------------------------------------------- Android's part

    /** Runs the app until nothing is left to do now: UI messages, AsyncTasks, activity starts. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 60_000;
        long start = SystemClock.uptimeMillis();
        int quiet = 0;
        // The app counts as idle after three quiet passes in a row. The whole wait is capped at 60
        // s.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            drawFrame();
            if (followActivities() || backgroundTasks.get() > 0 || appThreadRunning()) {
                quiet = 0;
                pause(5);
                continue;
            }
            // Short delays (debounce timers, animations, toasts) pass as they would for a user,
            // up to a few seconds: views that redraw on every frame never leave the queue empty.
            Duration next = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime();
            // A zero Duration means nothing is scheduled. For example, a task due in 300 ms is run
            // by idling 300 ms ahead.
            long wait = next.toMillis() - SystemClock.uptimeMillis();
            // Delays are only skipped during the first 5 s of a settle(). Views that post a frame
            // every time would otherwise keep the loop going until the cap.
            if (!next.isZero() && wait <= 4000 && SystemClock.uptimeMillis() - start < 5000) {
                ShadowLooper.idleMainLooper(Math.max(wait, 0), java.util.concurrent.TimeUnit.MILLISECONDS);
                quiet = 0;
                continue;
            }
            pause(20);
            quiet++;
        }
        printScreen();
    }

    /** Whether AsyncTask's method of this name is on the stack. */
    private static boolean calledFrom(String method) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            // A frame counts when its method name ends with the given name.
            if (frame.getClassName().equals("android.os.AsyncTask") && frame.getMethodName().endsWith(method)) {
                return true;
            }
        }
        return false;
    }

    /** A thread the app started (new Thread) that is working, not waiting. */
    private static boolean appThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-N" is the default name of an unnamed new Thread(), so named threads such as
            // GLThread never count. Waiting threads do not hold settle() back either.
            if (thread.getName().matches("Thread-\\d+") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the showing window and dialog once, as the display does every frame. A TextureView
     * gets its SurfaceTexture on its first frame, as from the hardware renderer, and loses it when
     * it leaves its window.
     */
    private void drawFrame() {
        for (java.util.Iterator<Map.Entry<TextureView, SurfaceTexture>> i = surfaces.entrySet().iterator(); i.hasNext();) {
            Map.Entry<TextureView, SurfaceTexture> given = i.next();
            // A view that left its window loses its texture. It is removed from the map before the
            // callback, so it gets a new texture if it comes back.
            if (!given.getKey().isAttachedToWindow()) {
                i.remove();
                given.getKey().getSurfaceTextureListener().onSurfaceTextureDestroyed(given.getValue());
            }
        }
        Activity top = top();
        Dialog dialog = dialog();
        for (View root : new View[] {top == null ? null : top.getWindow().getDecorView(),
                dialog == null ? null : dialog.getWindow().getDecorView()}) {
            // Only windows that have been laid out are drawn. Drawing into a bitmap runs the
            // views' onDraw as a frame would.
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                giveSurfaces(root);
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            // Each attached, laid-out TextureView with a listener gets its texture once.
            if (texture.isAttachedToWindow() && texture.getWidth() > 0 && !surfaces.containsKey(texture)
                    && texture.getSurfaceTextureListener() != null) {
                SurfaceTexture surface = new SurfaceTexture(0);
                surfaces.put(texture, surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts what the app asked to start, and finishes what it finished. */
    private boolean followActivities() {
        boolean changed = false;
        Activity top = top();
        ShadowActivity.IntentForResult started;
        // Activities started by each new top are followed too, one after another.
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            start(started.intent, started.requestCode, top);
            changed = true;
            top = top();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Finishing an entry runs lifecycle code that can change the stack, so the index is
            // checked again.
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(stack.get(i));
                changed = true;
            }
        }
        return changed;
    }

    private void start(Intent intent, int requestCode, Activity requester) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            print("! no activity handles " + intent);
            return;
        }
        ActivityInfo activity = info.activityInfo;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(activity.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent requestIntent = intent;
        // From here on the intent names the resolved class. The requester receives the intent it
        // sent.
        intent = new Intent(intent).setClassName(activity.packageName, activity.name);
        int flags = intent.getFlags();
        Entry existing = null;
        // The topmost instance that is not finishing counts as existing.
        for (Entry e : stack) {
            if (cls.isInstance(e.controller.get()) && !e.controller.get().isFinishing()) {
                existing = e;
            }
        }
        boolean singleTop = activity.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean singleTask = activity.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || activity.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if (existing != null) {
            boolean onTop = existing == stack.get(stack.size() - 1);
            // Everything above the existing instance is finished. A single-top or single-task
            // instance is reused through onNewIntent. A plain CLEAR_TOP finishes it too and starts
            // a new one.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
                for (int i = stack.size() - 1; stack.get(i) != existing; i--) {
                    stack.get(i).controller.get().finish();
                    finish(stack.get(i));
                }
                if (singleTop || singleTask) {
                    deliverNewIntent(existing, intent);
                    return;
                }
                existing.controller.get().finish();
                finish(existing);
            } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 || (onTop && singleTop)) {
                if (!onTop) {
                    pauseTop();
                    stack.remove(existing);
                    stack.add(existing);
                }
                deliverNewIntent(existing, intent);
                return;
            }
        }
        pauseTop();
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent));
        // A negative request code means no result goes back.
        if (requestCode >= 0) {
            entry.requester = requester;
            entry.requestIntent = requestIntent;
        }
        stack.add(entry);
        entry.controller.setup();
        // Only the page's activity gets the page load.
        if (cls.getName().endsWith("MTPutterMainActivity")) {
            loadPage(entry.controller.get());
        }
    }

    /** The WebView has no engine here; the page "loads" at once, as a successful load reports. */
    private void loadPage(Activity activity) {
        WebView webView = findView(activity.getWindow().getDecorView(), WebView.class);
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        if (url != null) {
            // The page is reported as started, then as finished, as on a successful load.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        }
    }


    private void deliverNewIntent(Entry entry, Intent intent) {
        // Android pauses an activity before it gets onNewIntent, then resumes it.
        if (entry.resumed) {
            entry.controller.pause();
        }
        entry.controller.newIntent(intent);
        bringBack(entry);
    }

    private void pauseTop() {
        if (!stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (top.resumed) {
                top.controller.pause().stop();
                top.resumed = false;
            }
        }
    }

    private void bringBack(Entry entry) {
        if (!entry.resumed) {
            // A stopped activity goes through restart and start before resume.
            entry.controller.restart().start().resume();
            entry.resumed = true;
        } else {
            entry.controller.resume();
        }
    }

    private void finish(Entry entry) {
        // Order as on Android: the one below resumes and gets its result before the finishing one
        // stops and is destroyed. A destroyed requester gets no result.
        boolean wasTop = entry == stack.get(stack.size() - 1);
        stack.remove(entry);
        if (entry.resumed) {
            entry.controller.pause();
        }
        Activity activity = entry.controller.get();
        if (entry.requester != null && !entry.requester.isDestroyed()) {
            shadowOf(entry.requester).receiveResult(entry.requestIntent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            bringBack(stack.get(stack.size() - 1));
        }
        if (entry.resumed) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    /** Leaves the app: every activity is destroyed and the app's static state goes back to new. */
    public void close() {
        // Screens are finished from the top down. The main looper then runs what they posted
        // before the threads stop.
        while (!stack.isEmpty()) {
            Entry entry = stack.get(stack.size() - 1);
            entry.controller.get().finish();
            finish(entry);
        }
        ShadowLooper.idleMainLooper();
        bridge.quitSafely();
        asyncTaskThread.shutdownNow();
        // After shutdown, the AsyncTask override drops tasks meant for the pool.
        pool.shutdownNow();
        AppState.reset();
    }

    // ---------------------------------------------------------------- what shows

    private void printScreen() {
        Activity top = top();
        StringBuilder screen = new StringBuilder("screen: ");
        if (top == null) {
            screen.append("(none)");
        } else {
            screen.append(top.getClass().getSimpleName());
            WebView webView = findView(top.getWindow().getDecorView(), WebView.class);
            if (webView != null) {
                screen.append(" page ").append(shadowOf(webView).getLastLoadedUrl());
            }
            texts(top.getWindow().getDecorView(), screen);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        // A screen is printed only when its text changed, and each new toast is printed once.
        if (!screen.toString().equals(lastScreen)) {
            lastScreen = screen.toString();
            print(lastScreen);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE
                || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    public String screen() {
        return lastScreen;
    }

    private void print(String line) {
        if (out != null) {
            synchronized (out) {
                out.println(line);
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
