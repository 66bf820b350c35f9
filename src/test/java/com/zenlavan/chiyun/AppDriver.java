/*
 * Plays Android's part for the app under Robolectric: a stack of activity controllers serves as
 * the back stack, and every pump drains the services and activities the app asked for, removes
 * finished activities and hands their results down. Intents meant for other apps are held rather
 * than launched. One with a request code waits in the pending fields for permissions or answer;
 * one without sets outside until back. Reading the screen starts from screen(), the topmost
 * activity of the app's own package, plus the shown dialogs and the latest popup that it does not
 * hide; view, click, type and describe all search those roots. Each driving method ends with a
 * pump, so the app reacts before the test looks again.
 */
package com.zenlavan.chiyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the start and the tests: launches the activities and services the app
 * starts, finishes them, hands results back, lets time pass, and reads or drives the screen.
 */
public class AppDriver {

    /**
     * One back-stack slot: the activity's controller and the request code it was started with. The
     * code is -1 when no result is expected; finish uses it to decide whether the activity below
     * gets onActivityResult.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode = -1;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the top activity, and iteration runs from the top down, which
     * screen, hidden and find rely on.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Keyed by class name, so a second start of a running service reuses its controller and only
     * delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Starts at the number of toasts shown before this driver existed, so newToasts reports only
     * those shown since.
     */
    private int toastsSeen = shadowOf(app).getShownToasts().size();
    /** A request the app made to the system or another app, waiting for the user's answer. */
    private Activity pendingFrom;
    /**
     * pendingIntent and pendingCode stay set after an answer; only pendingFrom is cleared, and
     * pending() and describe test only that field.
     */
    private Intent pendingIntent;
    private int pendingCode;
    /** Another app (e.g. the system settings) the app opened, shown over it until back. */
    private Intent outside;

    public AppDriver() {
        // A tall phone screen, so that lists show all their rows without scrolling; the start's
        // phone language and region from -Dstart.locale (e.g. zh-rCN)
        RuntimeEnvironment.setQualifiers(System.getProperty("start.locale", "en-rUS") + "-w411dp-h1800dp");
        // Android grants the manifest's normal permissions when the app is installed
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.CHANGE_WIFI_MULTICAST_STATE", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
        // The phone has a back camera
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, camera);
        // The speaker plays any sound the app plays (e.g. the scanner's beep)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // A fresh app process: the permission library's request queue starts empty, not behind a
        // request that an earlier run left unanswered
        org.robolectric.util.ReflectionHelpers.setStaticField(com.yanzhenjie.permission.bridge.RequestManager.class, "sManager", null);
    }

    /**
     * Launches with -1, so no result is expected; the cast throws if, after the 300 ms pump,
     * something other than cls is on top.
     */
    public <T extends Activity> T start(Class<T> cls) {
        launch(new Intent(app, cls), -1);
        pump(300);
        return cls.cast(current());
    }

    public Activity current() {
        // The most recently pushed entry, or null when nothing runs.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The app's own activity on top; a library's invisible helper activity shows what is under it. */
    public Activity screen() {
        // Walks from the top down and returns the first activity whose class is in the app's
        // package prefix; it falls back to the top one, or null when the stack is empty.
        for (Entry e : stack) {
            if (e.controller.get().getClass().getName().startsWith("com.zenlavan.")) {
                return e.controller.get();
            }
        }
        return current();
    }

    /** Lets about {@code millis} of real time and of the app's clock pass, delivering all work. */
    public void pump(long millis) {
        // Each round settles pending work, sleeps 20 ms of wall time and advances the paused main
        // looper by 20 ms, so the app's clock keeps roughly in step with real time. For example,
        // pump(300) runs about 15 rounds. The do-while runs at least one round, even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View root : roots()) {
                computeScroll(root);
            }
            draw();
        } while (System.currentTimeMillis() < end);
        // A last settle delivers what the final tick released.
        settle();
    }

    /** Moves what slides or scrolls (a drawer opening) as drawing the next frame would. */
    private static void computeScroll(View v) {
        // Recurses over the whole tree, because the view that animates may sit anywhere below the
        // root.
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Pumps until the condition holds or {@code millis} pass; returns whether it holds. */
    public boolean until(java.util.function.BooleanSupplier condition, long millis) {
        // The condition is checked before any pumping, so one that already holds returns at once.
        // Otherwise time passes in 50 ms slices, and the result can arrive up to one slice after
        // millis.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
        }
        return true;
    }

    /** Draws the screen as a frame would, so views that move while drawn (a sliding drawer) move on. */
    private void draw() {
        Activity activity = screen();
        // Only a dirty decor view is drawn, into the shared 1x1 bitmap; the pixels are never read,
        // only the drawing side effects matter.
        if (activity != null && activity.getWindow().getDecorView().isDirty()) {
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(FRAME));
        }
    }

    private static final android.graphics.Bitmap FRAME = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);

    private void settle() {
        // Alternates idling the main looper with step until a step changes nothing, for at most 50
        // rounds.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                return;
            }
        }
    }

    /**
     * Returns whether anything changed, so that settle idles the looper again for the work the
     * change posted.
     */
    private boolean step() {
        boolean changed = false;
        Intent service;
        // Started services are created on first start and given the command; stopped ones are
        // destroyed and dropped from the map, and a stop for one never started only counts as a
        // change.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(service.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
            changed = true;
        }
        ShadowActivity.IntentForResult next;
        // Each recorded activity start is launched with its request code, which finish later uses
        // to return the result.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            launch(next.intent, next.requestCode);
            changed = true;
        }
        // At most one finished entry is removed per call before the loop breaks, because finishing
        // it can resume another activity and change the stack; settle calls again for the rest.
        Iterator<Entry> it = stack.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
                // Whether it was on top must be read before it is removed from the stack.
                boolean top = e == stack.peek();
                it.remove();
                finish(e, top);
                changed = true;
                break;
            }
        }
        return changed;
    }

    private void finish(Entry e, boolean top) {
        Activity finished = e.controller.get();
        // An activity that already destroyed itself is not driven through pause, stop and destroy
        // again.
        if (!finished.isDestroyed()) {
            e.controller.pause().stop().destroy();
        }
        // Only removing the top entry resumes the one below; a finished entry lower down leaves
        // the top activity as it is.
        if (top && !stack.isEmpty()) {
            Activity resumed = current();
            // A result goes back only when the activity was started with a request code of 0 or
            // more, using the code and data it set through setResult.
            if (e.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(resumed).callOnActivityResult(e.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            stack.peek().controller.restart().resume().topActivityResumed(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                // Class.forName turns the component name into the service class; an unknown name
                // fails the test with IllegalStateException.
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved, and kept only when it resolves to an activity of this
        // package.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // No component, a class outside com., or a class under com.android counts as another app.
        // With a request code it becomes the pending request; without one it shows as outside and
        // stops the top, unless something already shows outside or nothing runs.
        if (component == null || !component.getClassName().startsWith("com.")
                || component.getClassName().startsWith("com.android")) {
            if (requestCode >= 0) {
                pendingFrom = current();
                pendingIntent = intent;
                pendingCode = requestCode;
            } else if (outside == null && !stack.isEmpty()) {
                outside = intent;
                stack.peek().controller.pause().stop();
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        // CLEAR_TASK destroys every entry before the new activity starts, and no results are
        // passed down.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishAll();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && find(cls) != null) {
            while (current().getClass() != cls) {
                Entry e = stack.pop();
                e.controller.pause().stop().destroy();
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // With single-top the kept instance receives the intent through onNewIntent and
                // resumes; no new activity is built.
                stack.peek().controller.newIntent(intent).restart().resume().topActivityResumed(true);
                return;
            }
            // Without single-top, Android finishes the activity and starts it anew with the intent
            stack.pop().controller.pause().stop().destroy();
        }
        // The old top is paused before the new activity is set up and stopped only after it, the
        // order Android uses when one activity replaces another.
        Entry previous = stack.peek();
        if (previous != null) {
            previous.controller.pause();
        }
        Entry e = new Entry();
        e.requestCode = requestCode;
        // Building with the intent makes getIntent in the activity return it; setup then runs the
        // activity from create through resume and makes it visible.
        e.controller = Robolectric.buildActivity(cls, intent);
        stack.push(e);
        e.controller.setup();
        if (previous != null) {
            previous.controller.stop();
        }
    }

    /**
     * Returns the topmost entry of exactly this class; a subclass does not match.
     */
    private Entry find(Class<?> cls) {
        for (Entry e : stack) {
            if (e.controller.get().getClass() == cls) {
                return e;
            }
        }
        return null;
    }

    private void finishAll() {
        while (!stack.isEmpty()) {
            stack.pop().controller.pause().stop().destroy();
        }
    }

    /** Answers the system's permission dialog, granting or denying what the app asked for. */
    public void permissions(boolean allow) {
        String[] names = pendingIntent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, the value of PERMISSION_GRANTED, so allowing needs no
        // fill.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // This who string sends the result to the activity's onRequestPermissionsResult rather
        // than onActivityResult.
        answer("@android:requestPermissions:", Activity.RESULT_OK, data);
    }

    /** Answers a request the app sent outside itself (e.g. a picture picker) with a result. */
    public void answer(int resultCode, Intent data) {
        answer(null, resultCode, data);
    }

    private void answer(String who, int resultCode, Intent data) {
        // pendingFrom is cleared before the result is dispatched, so a request the app makes while
        // handling it becomes the new pending one.
        Activity from = pendingFrom;
        pendingFrom = null;
        shadowOf(from).internalCallDispatchActivityResult(who, pendingCode, resultCode, data);
        pump(300);
    }

    public String pending() {
        // Null when nothing waits; otherwise the pending intent's text.
        return pendingFrom == null ? null : pendingIntent.toString();
    }

    /** The camera sees a code with this text: the scanner on screen decodes it, as its decoder would. */
    public void scan(String text) {
        if (app.checkSelfPermission(android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("the camera shows nothing until the app may use it (allow)");
        }
        // Finds the scanner surface by id; the handler field is read from BarcodeView, the class
        // that declares it.
        View scanner = view("zxing_barcode_surface");
        com.google.zxing.Result result = new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE);
        try {
            // Sending the decode-succeeded message to the view's own handler makes the scanner run
            // the same result path as a real decode.
            java.lang.reflect.Field handler = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("resultHandler");
            handler.setAccessible(true);
            ((android.os.Handler) handler.get(scanner)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new com.journeyapps.barcodescanner.BarcodeResult(result, null)).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        pump(500);
    }

    // ~ reading and driving the screen

    /** The root views a user sees now: the activity, then showing dialogs and popups over it. */
    public List<View> roots() {
        // Order matters: view searches from the last root back, so a popup wins over dialogs and a
        // dialog over the activity.
        List<View> roots = new ArrayList<>();
        if (screen() != null) {
            roots.add(screen().getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A window left by a closed activity is gone, as Android removes it
            if (d.isShowing() && !hidden(d.getContext()) && (d.getOwnerActivity() == null || !d.getOwnerActivity().isDestroyed())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        PopupWindow popup = popup();
        if (popup != null) {
            roots.add(popup.getContentView());
        }
        return roots;
    }

    /** Whether this context is of a closed activity or of one under the screen, whose dialogs the screen hides. */
    private boolean hidden(android.content.Context c) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around a dialog's context, down
        // to the activity.
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return true;
        }
        // Walks from the top down; once the screen's own entry is passed, a later match lies under
        // it and is hidden. A context that is not an activity, or belongs to the screen or
        // something above it, is not hidden.
        boolean below = false;
        for (Entry e : stack) {
            if (below && e.controller.get() == c) {
                return true;
            }
            below |= e.controller.get() == screen();
        }
        return false;
    }

    /** A view by id name or text; "id@text": the view of that id in the list row showing the text; "id#n": child n of that view. */
    public View view(String idOrText) {
        // Splits only at the first @ or #, so the text after it may contain either character.
        String[] parts = idOrText.split("[@#]", 2);
        int partId = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        // The two-part forms apply only when the part before the separator is a known id;
        // otherwise the whole string is tried as an id or a text.
        if (parts.length == 2 && partId != 0) {
            if (idOrText.charAt(parts[0].length()) == '#') {
                // For example, "list#2" gives the third child of the view with id list.
                return ((ViewGroup) view(parts[0])).getChildAt(Integer.parseInt(parts[1]));
            }
            // Climbs from the view showing the text until an ancestor holds a seen view of the id;
            // the nearest such ancestor is taken as the row.
            for (View v = view(parts[1]); v.getParent() instanceof View; ) {
                v = (View) v.getParent();
                if (v.findViewById(partId) != null && seen(v.findViewById(partId))) {
                    return v.findViewById(partId);
                }
            }
        }
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        // Falls back to the framework's own ids, such as those of a system dialog's buttons.
        id = id != 0 ? id : app.getResources().getIdentifier(idOrText, "id", "android");
        List<View> roots = roots();
        // In each root, a seen view with the id wins; otherwise the text is matched, searching the
        // roots from the last one back.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null || !seen(v)) {
                v = byText(roots.get(i), idOrText);
            }
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view '" + idOrText + "' on " + describe());
    }

    /** Shown and not fully transparent (e.g. the buttons of a closed floating menu). */
    private static boolean seen(View v) {
        // Any ancestor with alpha 0 hides the view, even when isShown still holds.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getAlpha() == 0) {
                return false;
            }
        }
        return v.isShown();
    }

    /**
     * Depth-first: it matches a TextView's trimmed text or a content description, ignoring case,
     * and skips subtrees that are not seen.
     */
    private View byText(View v, String text) {
        if (!seen(v)) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || text.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Climbs to the nearest clickable ancestor but stops at a list row, a child of an AdapterView.
     * If neither is found, the view itself is returned.
     */
    private static View clickable(View v) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        return target.isClickable() || target.getParent() instanceof AdapterView ? target : v;
    }

    public void click(String idOrText) {
        View v = clickable(view(idOrText));
        if (!v.isEnabled()) {
            throw new AssertionError("'" + idOrText + "' is disabled");
        }
        // A row without its own listener is clicked through its list, so the list's item listener
        // gets the row's position and id.
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        pump(300);
    }

    public void longClick(String idOrText) {
        View v = view(idOrText);
        // Climbs to the nearest long-clickable ancestor; if there is none, the root at the top of
        // the climb receives the long click.
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        pump(300);
    }

    /** Drags a finger across a view (a wheel, an arc) between two points given as fractions of its size; same points: a tap. */
    public void drag(String idOrText, float fx0, float fy0, float fx1, float fy1) {
        View v = view(idOrText);
        long t = android.os.SystemClock.uptimeMillis();
        // Sends eleven events 20 ms apart: down at the start point, nine moves, then up at the
        // end. For example, fx0 0.5 and fx1 1.0 on a 400 px wide view move x from 200 to 400 in
        // steps of 20.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float f = i / 10f;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action,
                    v.getWidth() * (fx0 + (fx1 - fx0) * f), v.getHeight() * (fy0 + (fy1 - fy0) * f), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        pump(300);
    }

    public void type(String id, String text) {
        // The cast fails when the id names a view that is not an EditText; focus is taken first,
        // so focus listeners run before the text changes.
        EditText edit = (EditText) view(id);
        edit.requestFocus();
        edit.setText(text);
        pump(100);
    }

    public void select(String id, int position) {
        ((AdapterView<?>) view(id)).setSelection(position);
        pump(100);
    }

    /** Picks an item of the screen's toolbar or options menu, by id name or title. */
    public void menu(String idOrTitle) {
        Activity activity = screen();
        int id = app.getResources().getIdentifier(idOrTitle, "id", app.getPackageName());
        Menu menu;
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        // A toolbar menu with items is preferred; otherwise the options menu the activity's shadow
        // holds is used.
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            menu = toolbar.getMenu();
        } else {
            menu = shadowOf(activity).getOptionsMenu();
        }
        if ("home".equals(idOrTitle) && toolbar != null) {
            // the toolbar's navigation button (up, or the drawer)
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof android.widget.ImageButton
                        && ((android.widget.ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    child.performClick();
                    pump(300);
                    return;
                }
            }
        }
        // A title is looked up only when no id has that name; if several items share the title,
        // the last one wins.
        if (menu != null && id == 0) {
            for (int i = 0; i < menu.size(); i++) {
                if (idOrTitle.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    id = menu.getItem(i).getItemId();
                }
            }
        }
        // When no menu item takes the id, the click goes through the activity's shadow instead.
        if (menu == null || !menu.performIdentifierAction(id, 0)) {
            shadowOf(activity).clickMenuItem(id);
        }
        pump(300);
    }

    private static Toolbar findToolbar(View v) {
        // Depth-first, returning the first toolbar found.
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = findToolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The home key: the phone's home screen shows over the app until back. */
    public void home() {
        // Unlike launch, this replaces anything already showing outside; the stack must not be
        // empty.
        outside = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        stack.peek().controller.pause().stop();
        pump(300);
    }

    public void back() {
        // Back goes, in turn, to the app that shows outside, then the topmost dialog not hidden,
        // then a focusable popup, and last the top activity.
        if (outside != null) {
            outside = null;
            stack.peek().controller.restart().resume().topActivityResumed(true);
            pump(300);
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !hidden(dialogs.get(i).getContext())) {
                dialogs.get(i).onBackPressed();
                pump(300);
                return;
            }
        }
        // A popup that is not focusable does not take back; it stays, and the activity handles the
        // key.
        if (popup() != null && popup().isFocusable()) {
            popup().dismiss();
        } else {
            // current(), not screen(): back goes to the top activity even when that is a library's
            // helper.
            current().onBackPressed();
        }
        pump(300);
    }

    /** The popup showing over the screen, or null (one of a closed activity or one under the screen is gone). */
    private PopupWindow popup() {
        // Only the latest popup the app showed is considered.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && !hidden(popup.getContentView().getContext()) ? popup : null;
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        // Starts at the mark left by the last call and then moves it to the end, so each toast is
        // reported once.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            View v = toasts.get(i).getView();
            texts.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        return texts;
    }

    /** What a user sees: the screen's name, its texts and the ids of what can be used. */
    public String describe() {
        // This also consumes new toasts through newToasts, so a test that checks toasts must read
        // them before any describe call, including one in an assertion message.
        StringBuilder sb = new StringBuilder();
        Activity activity = screen();
        sb.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append(" ==\n");
        for (View root : roots()) {
            if (root != roots().get(0)) {
                sb.append("-- over it --\n");
            }
            describe(root, sb);
        }
        if (outside != null) {
            sb.append("(another app shows) ").append(outside.getAction()).append(" - back returns to the app\n");
        }
        if (pendingFrom != null) {
            // A permission request is shown as a question listing the names; any other pending
            // request is shown as its intent.
            sb.append(pendingIntent.getAction() != null && pendingIntent.getAction().endsWith("REQUEST_PERMISSIONS")
                    ? "(system asks) allow " + String.join(", ", pendingIntent.getStringArrayExtra(
                            "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + "? (allow / deny)\n"
                    : "(waiting on another app) " + pendingIntent + "\n");
        }
        for (String toast : newToasts()) {
            sb.append("(toast) ").append(toast).append('\n');
        }
        return sb.toString();
    }

    /** Whether a pager's page is the one it shows (a web view takes no size here to tell by). */
    private static boolean onPage(View v) {
        // Compares the page's private position in the pager with the pager's current item.
        if (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            return true;
        }
        try {
            java.lang.reflect.Field position = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(v.getLayoutParams()) == ((androidx.viewpager.widget.ViewPager) v.getParent()).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void describe(View v, StringBuilder sb) {
        if (!seen(v)) {
            return;
        }
        String id = "";
        // Ids above 0 get their resource entry name; an id without one throws, and the name stays
        // empty.
        if (v.getId() > 0) {
            try {
                id = app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        // An unnamed clickable child of a named parent is labelled parent#index, the form that
        // view() accepts.
        if (id.isEmpty() && v.isClickable() && v.getParent() instanceof View && ((View) v.getParent()).getId() > 0) {
            View parent = (View) v.getParent();
            try {
                id = app.getResources().getResourceEntryName(parent.getId()) + "#" + ((ViewGroup) parent).indexOfChild(v);
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        // A text view shows its trimmed text, and any other leaf view shows its content
        // description in angle brackets.
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim()
                : v.getContentDescription() != null && !(v instanceof ViewGroup) ? "<" + v.getContentDescription() + ">" : "";
        boolean usable = v.isClickable() || v instanceof EditText || v instanceof AdapterView;
        // A usable view with neither an id nor text is named by its content description.
        if (id.isEmpty() && text.isEmpty() && usable && v.getContentDescription() != null) {
            id = v.getContentDescription().toString();
        }
        // A line is written for any text, or for a usable view that has a name; the name goes in
        // brackets, as in [btn_try_again], which is what tests search for.
        if (!text.isEmpty() || (usable && !id.isEmpty())) {
            sb.append(usable && !id.isEmpty() ? "[" + id + "] " : "  ");
            if (v instanceof EditText) {
                sb.append("field: \"").append(text).append("\" hint: ").append(((EditText) v).getHint());
            } else if (v instanceof CompoundButton) {
                sb.append(((CompoundButton) v).isChecked() ? "(on) " : "(off) ").append(text);
            } else {
                sb.append(text);
            }
            sb.append(v.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (v instanceof android.webkit.WebView && onPage(v)) {
            sb.append("[web page: ").append(((android.webkit.WebView) v).getUrl()).append("]\n");
        }
        // An AdapterView with no items is not descended into.
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getCount() == 0)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
    }
}
