/*
 * Runs one script line at a time against a Robolectric-built PritatixAppActivity. run splits off
 * the command, handles set first, launches the activity before any other first command,
 * dispatches, then waits for the main looper and worker threads to go quiet and reports. Commands
 * reach the app by reflection or through views found by id or visible text across an open popup,
 * the top dialog and the current activity. Activities the app starts are built on demand in
 * currentActivity and kept in started, so find, back, report and shot all aim at the newest
 * unfinished one.
 */
package com.pritatix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.standin.LocalSdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PritatixAppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a script of game calls and player actions against PritatixAppActivity under Robolectric.
 * One line a step:
 *   set key=value            a setting put into PropertiesUtil before the activity starts
 *   call name arg | arg      a static method of PritatixAppActivity with string arguments
 *   sdk name arg | arg       a method of PritatixSDK.getInstance(); a Callable argument prints what it gets
 *   tap idName-or-text       clicks the view on the top dialog, else on the current activity
 *   type idName text         types text into a view
 *   back                     presses back on the top dialog, else the activity
 *   result ok key=value ...  answers the activity result the app waits for (or: result cancel)
 *   permission grant|deny    answers the system permission request the app waits for
 *   idle [ms]                waits until the main looper and background work are idle; with ms, ms pass
 *                            (the app's clock moves forward too), as time passes between a player's taps
 * After each line it prints what the script received, the texts on screen, and writes a PNG.
 */
public class ScriptPlayer {

    /**
     * Every printed line in order, so a test can check the whole transcript.
     */
    public final List<String> out = new ArrayList<>();
    /**
     * Only the lines from printer callbacks, which are also in out; tests read the last one.
     */
    public final List<String> callbacks = new ArrayList<>();
    /**
     * Null turns screenshots off.
     */
    private final File shotDir;
    /**
     * Null until the first launch; run launches whenever it is null.
     */
    private ActivityController<PritatixAppActivity> controller;
    /**
     * Raised before each file is named, so the first screenshot is step-01.
     */
    private int step;
    /**
     * How many AppActivity.scriptCalls entries are already printed; report prints only the ones
     * after it.
     */
    private int scriptSeen;
    /**
     * Compared by reference, so the same toast is printed once, not again at every step.
     */
    private CharSequence lastToast;

    /**
     * Tries the default port first and falls back to any free one; the two URL settings are
     * rewritten only when the port differs from the one the shipped settings name.
     */
    public ScriptPlayer(File shotDir) {
        this.shotDir = shotDir;
        LocalSdkServer server;
        try {
            server = LocalSdkServer.start(LocalSdkServer.defaultPort());
        } catch (RuntimeException busy) {
            server = LocalSdkServer.start(0); // another run holds the port: any free one
        }
        // the shipped settings name the default port; on another one they are pointed here (the served
        // config carries the server's own address to every other request)
        if (server.port() != 18765) {
            PropertiesUtil.setPropertiesValue("sdkConfigUrl", server.baseUrl() + "/config");
            PropertiesUtil.setPropertiesValue("areaProbeUrl", server.baseUrl() + "/");
        }
    }

    public PritatixAppActivity activity() {
        // Null before the first launch.
        return controller == null ? null : controller.get();
    }

    public ActivityController<PritatixAppActivity> controller() {
        return controller;
    }

    /**
     * Stops at the first line that throws; later lines do not run.
     */
    public void runAll(List<String> lines) throws Exception {
        for (String line : lines) {
            run(line);
        }
    }

    public void run(String line) throws Exception {
        line = line.trim();
        // Blank and # lines are skipped before anything is printed.
        if (line.isEmpty() || line.startsWith("#")) return;
        // Splits once on whitespace, so rest keeps its inner spaces: "sdk eventReport LogMonitor |
        // level | 5" gives cmd sdk and rest "eventReport LogMonitor | level | 5".
        String[] head = line.split("\\s+", 2);
        String cmd = head[0];
        String rest = head.length > 1 ? head[1] : "";
        print("> " + line);
        // set returns before the launch, idle and report, so settings can come before the activity
        // exists; a line without = throws ArrayIndexOutOfBoundsException at kv[1].
        if (cmd.equals("set")) {
            String[] kv = rest.split("=", 2);
            PropertiesUtil.setPropertiesValue(kv[0].trim(), kv[1].trim());
            return;
        }
        // Any other command launches first when needed, which is why "launch" itself only has to
        // break.
        if (controller == null) launch();
        switch (cmd) {
            case "launch": break;
            case "call": invokeStatic(rest); break;
            case "sdk": invokeSdk(rest); break;
            case "tap": tap(rest); break;
            case "type": {
                // type with no text after the id name clears the field.
                String[] p = rest.split("\\s+", 2);
                ((EditText) find(p[0])).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "back": back(); break;
            case "result": result(rest); break;
            // Anything but grant, an empty rest included, denies.
            case "permission": permission(rest.trim().equals("grant")); break;
            case "idle": {
                // Without ms the looper clock does not move and idle waits up to 3 s; with ms the
                // looper moves ms forward, idle waits up to ms, and the sleep makes up any wall
                // time left, so "idle 500" returns no sooner than 500 ms after this line.
                long ms = rest.isEmpty() ? 0 : Long.parseLong(rest), end = System.currentTimeMillis() + ms;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                idle(rest.isEmpty() ? 3000 : ms);
                Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                break;
            }
            default: throw new IllegalArgumentException("unknown command: " + cmd);
        }
        // After idle no extra wait is added; every other command gets up to 1.5 s for the app to
        // settle.
        idle(cmd.equals("idle") ? 0 : 1500);
        report();
    }

    public void launch() throws Exception {
        // Robolectric reports no free space on the external storage unless told: give it 2 GB free
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(PritatixAppActivity.class).setup();
        // Startup work can post to the looper or run on threads, so it gets up to 3 s before the
        // first report.
        idle(3000);
        print("activity resumed: " + controller.get().getClass().getName());
        report();
    }

    /**
     * Takes the first public static method with this name and argument count and passes every
     * argument as a String, so a method with other parameter types fails in invoke; getMethods has
     * no fixed order, so among overloads of the same count the one chosen is not fixed.
     */
    private void invokeStatic(String rest) throws Exception {
        String[] p = rest.split("\\s+", 2);
        String[] args = args(p.length > 1 ? p[1] : null);
        for (Method m : PritatixAppActivity.class.getMethods()) {
            if (m.getName().equals(p[0]) && m.getParameterCount() == args.length
                    && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                Object r = m.invoke(null, (Object[]) args);
                if (m.getReturnType() != void.class) print(p[0] + " -> " + r);
                return;
            }
        }
        throw new IllegalArgumentException("no static method " + p[0] + " with " + args.length + " args");
    }

    /**
     * Matches by name and by how many parameters are String, int or long, fills those from the
     * given arguments in order and the rest by type: a Callable gets a printer, IPritaTixCallback
     * or any type the activity is an instance of gets the activity, anything else null. For
     * "eventReport LogMonitor | level | 5" the method needs exactly three such parameters.
     */
    private void invokeSdk(String rest) throws Exception {
        String[] p = rest.split("\\s+", 2);
        String[] given = args(p.length > 1 ? p[1] : null);
        Object sdk = PritatixSDK.getInstance();
        for (Method m : sdk.getClass().getMethods()) {
            if (!m.getName().equals(p[0])) continue;
            Class<?>[] types = m.getParameterTypes();
            int strings = 0;
            // int and long count as given arguments too; they are parsed from text below, and a
            // non-number throws NumberFormatException.
            for (Class<?> t : types) if (t == String.class || t == int.class || t == long.class) strings++;
            if (strings != given.length) continue;
            Object[] values = new Object[types.length];
            int g = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (t == String.class) values[i] = given[g++];
                else if (t == int.class) values[i] = Integer.parseInt(given[g++]);
                else if (t == long.class) values[i] = Long.parseLong(given[g++]);
                else if (t == Callable.class) values[i] = printer(p[0]);
                else if (t == IPritaTixCallback.class) values[i] = activity();
                else if (t.isInstance(activity())) values[i] = activity();
                else values[i] = null;
            }
            // Only the first matching method is invoked; if it throws, no other overload is tried.
            Object r = m.invoke(sdk, values);
            if (m.getReturnType() != void.class) print(p[0] + " -> " + r);
            return;
        }
        throw new IllegalArgumentException("no sdk method " + p[0] + " with " + given.length + " arguments");
    }

    /**
     * Each call is added to callbacks and printed, labelled with the method name passed from
     * invokeSdk.
     */
    private Callable<Object> printer(final String name) {
        return new Callable<Object>() {
            @Override
            public void call(Object data) {
                String s = "[callback] " + name + ": " + text(data);
                callbacks.add(s);
                print(s);
            }
        };
    }

    /**
     * Arrays print their elements, maps print as {k=v, ...} with their values formatted the same
     * way, and anything else goes through String.valueOf, so null prints as null.
     */
    private static String text(Object data) {
        if (data instanceof Object[]) return Arrays.toString((Object[]) data);
        if (!(data instanceof java.util.Map)) return String.valueOf(data);
        StringBuilder b = new StringBuilder("{");
        for (Object e : ((java.util.Map<?, ?>) data).entrySet()) {
            java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) e;
            // The builder holds only "{" before the first entry, so a length over 1 means a
            // separator is needed.
            b.append(b.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(text(entry.getValue()));
        }
        return b.append('}').toString();
    }

    /**
     * Splits on a bar with whitespace on both sides, so "LogMonitor | level | 5" gives three
     * arguments while a|b stays one; null or blank gives none.
     */
    private static String[] args(String s) {
        if (s == null || s.trim().isEmpty()) return new String[0];
        String[] a = s.split("\\s\\|\\s");
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }

    /**
     * Walks the shown dialogs newest first and returns the first still showing whose owner is the
     * current activity or cannot be found.
     */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Activity current = currentActivity();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // a dialog of an activity under the current one (started over it) is not on top
            if (shown.get(i).isShowing() && (owner(shown.get(i)) == null || owner(shown.get(i)) == current)) return shown.get(i);
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity or a plain context is reached; null means no
     * activity owns the dialog, and topDialog then counts it as on top.
     */
    private static Activity owner(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * Looks only at the main activity's queue; a started intent whose class is on the classpath is
     * taken from the queue and its activity built and set up here, so a second call does not build
     * it again.
     */
    public Activity currentActivity() {
        Intent next = shadowOf(activity()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                // forName throws before the intent is taken, so an intent for an unknown class
                // stays queued.
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shadowOf(activity()).getNextStartedActivity();
                started.add(Robolectric.buildActivity(c, next).setup().get());
            } catch (ClassNotFoundException e) {
                // an outside activity (a sign-in page): answered with "result"
            }
        }
        // The newest started activity that is not finishing is current; when all are finishing,
        // the main activity is.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) return started.get(i);
        }
        return activity();
    }

    /**
     * Activities built by currentActivity, oldest first; finished ones stay in the list and are
     * skipped.
     */
    private final List<Activity> started = new ArrayList<>();

    /**
     * The popup seen last, plus how many dialogs were shown when it first appeared; find compares
     * a dialog's index with that count to tell whether the popup lies above it.
     */
    private android.widget.PopupWindow seenPopup;
    private int popupAt;

    /** The pop-up window on screen (a drop-down list), or null. */
    public android.widget.PopupWindow popup() {
        // The latest popup may already be dismissed, so only a showing one is returned.
        android.widget.PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != seenPopup) {
            seenPopup = p; // it lies over the dialogs shown before it
            popupAt = ShadowDialog.getShownDialogs().size();
        }
        return p != null && p.isShowing() ? p : null;
    }

    /**
     * Search order is the popup if it appeared after the top dialog, then the top dialog, then the
     * popup, then the current activity; e.g. the dialog at index 0 with popupAt 1 gives 0 < 1, so
     * the popup is searched first. No match throws.
     */
    public View find(String name) {
        Dialog d = topDialog();
        boolean popupOnTop = popup() != null && (d == null || ShadowDialog.getShownDialogs().indexOf(d) < popupAt);
        View v = popupOnTop ? find(popup().getContentView(), name) : null;
        if (v == null && d != null) v = find(d.getWindow().getDecorView(), name);
        if (v == null && popup() != null) v = find(popup().getContentView(), name);
        if (v == null) v = find(currentActivity().getWindow().getDecorView(), name);
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    /**
     * getIdentifier gives 0 for an unknown name; an id counts only if its view is shown, otherwise
     * name is matched as full visible text.
     */
    private View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return findText(root, name);
    }

    /**
     * Depth first in child order, skipping hidden subtrees; the first full match wins.
     */
    private View findText(View v, String text) {
        if (!v.isShown()) return null;
        // line breaks read as spaces, as the report prints them
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().replace('\n', ' '))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    private void tap(String name) {
        View v = find(name);
        // performClick returns true only when the view has a click listener.
        if (v.performClick()) return;
        while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent(); // a text inside a list row: the row is the item
            if (v.hasOnClickListeners()) { v.performClick(); return; } // a text inside a clickable item
        }
        // Reached when the climb stopped under an AdapterView: the row gets an item click at its
        // position; if neither case applies the tap does nothing.
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
    }

    /**
     * Calls onBackPressed directly on the dialog or activity rather than sending a key event.
     */
    private void back() {
        Dialog d = topDialog();
        if (d != null) d.onBackPressed();
        else currentActivity().onBackPressed();
    }

    /**
     * The first word is ok in any case or else cancel; later key=value words become string extras
     * sent only with ok, e.g. "result ok token=abc flag" gives token=abc and flag with an empty
     * value. The answer goes to the main activity's next pending activity for result.
     */
    private void result(String rest) {
        String[] p = rest.trim().split("\\s+");
        Activity a = activity();
        org.robolectric.shadows.ShadowActivity.IntentForResult wanted = shadowOf(a).getNextStartedActivityForResult();
        if (wanted == null) throw new IllegalStateException("no activity result is awaited");
        Intent data = new Intent();
        for (int i = 1; i < p.length; i++) {
            String[] kv = p[i].split("=", 2);
            data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        boolean ok = p[0].equalsIgnoreCase("ok");
        // Cancel sends null data even when extras were given.
        shadowOf(a).receiveResult(wanted.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? data : null);
    }

    /**
     * Answers the current activity's last permission request with the same result for every
     * permission it asked.
     */
    private void permission(boolean grant) {
        Activity a = currentActivity();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) throw new IllegalStateException("no permission request is awaited");
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        // A grant is also recorded on the application, so later permission checks pass; a deny
        // leaves it as it was.
        if (grant) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // as the system's answer does, end the pending request, so the app may ask again later
        org.robolectric.util.ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Runs the main looper until it and the app's background threads have been quiet a while. */
    public void idle(long maxMillis) throws InterruptedException {
        // Each round runs the due looper tasks and counts busy threads; four quiet rounds in a
        // row, about 100 ms with the 25 ms sleeps, end early, otherwise the wait stops at
        // maxMillis, and maxMillis 0 still runs one round.
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (busyThreads() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) quiet++;
            else quiet = 0;
            if (quiet >= 4) break;
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
        // A last pass runs tasks that threads posted just before the deadline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts live non-daemon threads other than this one named Thread-…, the name Java gives an
     * unnamed Thread; named threads and executor pool threads are not counted.
     */
    private static int busyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && !t.isDaemon() && t != Thread.currentThread()
                    && t.getName().startsWith("Thread-")) n++;
        }
        return n;
    }

    private void report() throws Exception {
        List<String> calls = AppActivity.scriptCalls;
        while (scriptSeen < calls.size()) print("  script got: " + calls.get(scriptSeen++));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) print("  toast: " + toast);
        lastToast = toast;
        Dialog d = topDialog();
        // Texts come from the top dialog when one is shown, else from the current activity, never
        // both.
        View screen = d != null ? d.getWindow().getDecorView() : currentActivity().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(screen, texts);
        if (!texts.isEmpty()) print("  on screen" + (d != null ? " (dialog)" : "") + ": " + texts);
        if (popup() != null) {
            texts.clear();
            texts(popup().getContentView(), texts);
            print("  on screen (popup): " + texts);
        }
        shot();
    }

    /**
     * Depth first, skipping hidden subtrees and empty texts, with line breaks shown as spaces.
     */
    private void texts(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) texts.add(t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), texts);
        }
    }

    /** Draws the activity and, over it, the top dialog into a PNG. */
    public File shot() throws Exception {
        // Without a directory nothing is drawn and the step counter stays where it is.
        if (shotDir == null) return null;
        shotDir.mkdirs();
        View root = currentActivity().getWindow().getDecorView();
        // A view not laid out yet has width or height 0, which createBitmap rejects, so each side
        // is at least 1.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = topDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Half-transparent black dims the activity, then the dialog is drawn centred over it.
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            dv.draw(canvas);
            canvas.restore();
        }
        if (popup() != null) {
            View pv = popup().getContentView().getRootView();
            int[] at = new int[2];
            // The popup's root is drawn at its on-screen position, over the dialog.
            pv.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            pv.draw(canvas);
            canvas.restore();
        }
        // %02d pads to two digits: the first file is step-01.png, and past 99 the number just
        // grows wider.
        File f = new File(shotDir, String.format("step-%02d.png", ++step));
        try (FileOutputStream os = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        print("  screenshot: " + f.getPath());
        return f;
    }

    /**
     * Every report line goes both to out and to standard output.
     */
    private void print(String s) {
        out.add(s);
        System.out.println(s);
    }
}
