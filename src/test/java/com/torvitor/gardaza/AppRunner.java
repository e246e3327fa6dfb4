package com.torvitor.gardaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.LocalIm;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.component.remoteDataECG.RealTimeSleep;
import com.torvitor.gardaza.view.zxingview.QRCodeView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import stubs.device.EcgImplantStandIn;
import stubs.device.G106rsImplantStandIn;
import stubs.device.PinsBleDeviceStandIn;
import stubs.device.PinsDeviceModel;

/**
 * The start runner, not a test (surefire's default patterns skip it; -Dtest=AppRunner selects it).
 * Starts the app under Robolectric from the manifest's MAIN/LAUNCHER activity (or -Drun.activity),
 * plays a script, and after each step writes the top activity's class name, its visible text and the
 * toasts shown to run.log, and a PNG of the screen (the activity and its dialogs and popups) to the output folder.
 * Started activities are followed and kept on a back stack; back finishes the top one.
 *
 *   mvn -B test -Dtest=AppRunner -Drun.script=tools/start.script -Drun.out=target/run [-Drun.activity=<class>]
 *
 * Relative paths are taken from the repository root. Script steps, one a line ('#' starts a comment);
 * a tap or back lets 500 ms of app time pass:
 *   tap id:<id name> | tap text:<text>      touch the view at its centre (text: text or hint, whole first, else part;
 *                                            app ids first; a selector ending in #N: the n-th match)
 *   longtap id:<id name> | longtap text:...  hold the view (a long press)
 *   tap notification:<text>                  tap the posted notification whose title or text holds the text
 *   type id:<id name>[ #N] <text>            focus the field (#N: the n-th match) and set its text
 *   back                                     press back on the top window (a dialog, or the activity)
 *   wait <ms>                                let the app's clock run (the main looper idles as it goes)
 *   launch                                   open the app again from its icon (after leaving it): the start's
 *                                            activity starts anew in the same process, its files and settings kept
 * The script is read as its lines come (a pipe). The runner also stands in for the person and the phone: permission
 * prompts and the app's settings page, devices in reach, services, the picker, camera and media, web pages, the doctor's side
 * of the IM (README "Run the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTimeSleep.class, BootBundle.class, BoundServices.class}) // the app's sleeps take their time, as on a phone; a bundle holds no host class loader; services bind as on a phone
public class AppRunner {

    /** An activity on the back stack, with the intent and request code that started it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int request;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int request) {
            this.controller = controller;
            this.intent = intent;
            this.request = request;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Thrown instead of ending the JVM when the app calls System.exit: the run ends there, as the app's process would. */
    private static final class Exit extends SecurityException {
        Exit(int status) {
            super("the app ended its process: System.exit(" + status + ")");
        }
    }

    /** The app time that a tap or back takes, a person's pace: posted clicks run and short animations end. */
    private static final long PACE = 500;

    private final List<Entry> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
    private File out;
    private PrintWriter log;
    private int steps;
    private int errors;
    private int toastsSeen;
    private int imSent;
    private int imTold;
    private final Set<Notification> notified = new HashSet<>();
    private boolean exited;
    private List<String> declared;
    private PinsBleDeviceStandIn device;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    private final Deque<String> qr = new ArrayDeque<>();
    private final Set<WebView> webViews = Collections.newSetFromMap(new WeakHashMap<>());

    @Test
    public void run() throws Exception {
        out = path(System.getProperty("run.out", "target/run"));
        out.mkdirs();
        File[] old = out.listFiles((d, n) -> n.endsWith(".png") || n.equals("run.log"));
        for (File f : old == null ? new File[0] : old) f.delete();
        log = new PrintWriter(new File(out, "run.log"), "UTF-8");
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        declared = asked == null ? List.of() : List.of(asked);
        permissionGroups(app);
        phoneStorage();
        for (String t : System.getProperty("run.qr", "").split("\\|")) if (!t.isEmpty()) qr.add(t);
        grant(System.getProperty("run.grant", ""));
        startDevices(System.getProperty("run.device", "").trim());
        Robolectric.setupContentProvider(Media.class, Media.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0)); // every media source plays, 60 s
        BoundServices.system = this::bind;
        Intent start = launchIntent(System.getProperty("run.activity", ""));
        step("start " + start.getComponent().getClassName(), () -> {
            launch(start, -1);
            if (stack.isEmpty()) throw new IllegalStateException("no activity " + start.getComponent().getClassName() + " in the app");
        });
        String script = System.getProperty("run.script", "");
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(java.security.Permission p) { }
                @Override public void checkExit(int status) { throw new Exit(status); }
            });
        } catch (UnsupportedOperationException e) {
            // a JVM without security managers: System.exit ends the run
        }
        // line by line as they come, so that a pipe can feed the steps while the run goes (drive.py); while the
        // next step has not come, the app's clock runs on, as a phone's does between a person's inputs
        try (BufferedReader in = script.isEmpty() ? new BufferedReader(new StringReader("")) : Files.newBufferedReader(path(script).toPath())) {
            BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) lines.add(Optional.of(line));
                } catch (IOException e) {
                    say("  the script could not be read: " + e);
                } finally {
                    lines.add(Optional.empty());
                }
            }, "run.script");
            reader.setDaemon(true);
            reader.start();
            for (Optional<String> line; (line = nextLine(lines)).isPresent(); ) {
                String s = line.get().trim();
                if (!s.isEmpty() && !s.startsWith("#") && !exited) step(s, () -> exec(s));
            }
        } finally {
            if (System.getSecurityManager() != null) System.setSecurityManager(null);
        }
        log.close();
        Assert.assertEquals("steps that failed (see " + out + "/run.log)", 0, errors);
    }

    /** The script's next line (empty at its end); the app runs meanwhile. */
    private Optional<String> nextLine(BlockingQueue<Optional<String>> lines) throws InterruptedException {
        for (Optional<String> line; ; ) {
            if ((line = lines.poll()) != null) return line;
            if (exited) return lines.take();
            advance(100);
        }
    }

    /**
     * The phone's external storage lies under /storage (/storage/emulated/0 for its first user), where the app opens
     * files by their path (a picked avatar, AccountSettingActivity); here /storage/emulated/<this process's id>,
     * removed when the process ends. Robolectric sets it back after each test.
     */
    public static void phoneStorage() throws IOException {
        Path dir = Paths.get("/storage/emulated/" + ProcessHandle.current().pid());
        if (!Files.exists(dir)) {
            Files.createDirectories(dir);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<Path> all = Files.walk(dir)) {
                    all.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (IOException ignored) {
                    // already gone
                }
            }));
        }
        ShadowEnvironment.setExternalStorageDirectory(dir);
    }

    private File path(String p) {
        File f = new File(p);
        return f.isAbsolute() ? f : new File(root, p);
    }

    /** The launcher activity as Robolectric read it from the merged manifest (app/target/android), or the one given. */
    private Intent launchIntent(String activity) {
        if (activity.isEmpty()) {
            Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (i == null) throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity: give -Drun.activity=<class>");
            return i;
        }
        String cls = activity.startsWith(".") ? app.getPackageName() + activity : activity;
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, cls);
    }

    private void step(String label, Step action) {
        steps++;
        say("[" + steps + "] " + label);
        try {
            doctorSide(steps);
            action.run();
            render(); // a frame, as a device draws one after each input
            settle();
        } catch (Throwable t) {
            Throwable exit = t;
            while (exit != null && !(exit instanceof Exit)) exit = exit.getCause();
            if (exit != null) {
                exited = true;
                stack.clear();
                say("  " + exit.getMessage() + "; the rest of the script is not run");
            } else {
                errors++;
                say("  error: " + t);
                t.printStackTrace(log);
            }
        }
        Activity top = top();
        say("  activity: " + (top == null ? "(none: the app has closed)" : top.getClass().getName()));
        say("  text: " + String.join(" | ", visibleText()));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast t : toasts.subList(toastsSeen, toasts.size())) say("  toast: " + toastText(t));
        toastsSeen = toasts.size();
        List<IMMessage> sent = LocalIm.get().getSentMessages();
        for (IMMessage m : sent.subList(imSent, sent.size())) say("  IM to " + m.getSessionId() + ": " + (m.getAttachment() != null ? m.getAttachment().toJson(false) : m.getContent()));
        imSent = sent.size();
        List<CustomNotification> told = LocalIm.get().getSentNotifications();
        for (CustomNotification n : told.subList(imTold, told.size())) say("  IM notification to " + n.getSessionId() + ": " + n.getContent());
        imTold = told.size();
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (notified.add(sbn.getNotification())) say("  notification: " + notificationText(sbn.getNotification()));
        }
        String png = String.format("%02d.png", steps);
        try (FileOutputStream o = new FileOutputStream(new File(out, png))) {
            render().compress(Bitmap.CompressFormat.PNG, 100, o);
            say("  screen: " + png);
        } catch (Throwable t) {
            errors++;
            say("  error drawing the screen: " + t);
        }
    }

    private void say(String line) {
        System.out.println(line);
        log.println(line);
        log.flush(); // kept if the app ends the JVM (System.exit)
    }

    private void exec(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap":
                if (arg.startsWith("notification:")) openNotification(arg.substring(13).trim());
                else tap(find(arg), 0);
                break;
            case "longtap":
                tap(find(arg), ViewConfiguration.getLongPressTimeout() + 100);
                break;
            case "type":
                String[] a = arg.split("\\s++(?!#\\d+(\\s|$))", 2); // the selector with its #N, then the text
                type(find(a[0]), a.length > 1 ? a[1] : "");
                break;
            case "back":
                back();
                break;
            case "wait":
                advance(Long.parseLong(arg.trim()));
                break;
            case "launch":
                launch(launchIntent(System.getProperty("run.activity", "")), -1);
                advance(PACE);
                break;
            default:
                throw new IllegalArgumentException("unknown step '" + w[0] + "': tap, longtap, type, back, wait or launch");
        }
    }

    // ---- acting on the screen

    /** Touches the view at its centre for 50 ms, or holds it (a long press). */
    private void tap(View v, long hold) throws InterruptedException {
        Rect r = new Rect();
        if (v.getGlobalVisibleRect(r)) {
            View rootView = v.getRootView();
            long t = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
            rootView.dispatchTouchEvent(down);
            if (hold > 0) advance(hold);
            MotionEvent up = MotionEvent.obtain(t, Math.max(t + 50, SystemClock.uptimeMillis()), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
            rootView.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        } else {
            // off the screen (e.g. below a scroll): click it, or its nearest clickable parent
            while (!(hold > 0 ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) v = (View) v.getParent();
            if (hold > 0) v.performLongClick();
            else v.performClick();
        }
        advance(PACE);
    }

    /** Taps a posted notification whose title or text holds the text, as a person would in the shade: its intent is sent. */
    private void openNotification(String text) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (n.contentIntent == null || !notificationText(n).contains(text)) continue;
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(sbn.getTag(), sbn.getId());
            n.contentIntent.send();
            advance(PACE);
            return;
        }
        throw new NoSuchElementException("no notification with '" + text + "'");
    }

    private static String notificationText(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private void type(View v, String text) {
        if (!(v instanceof TextView) || !v.onCheckIsTextEditor()) throw new IllegalArgumentException("not a text field: " + describe(v));
        v.requestFocus();
        ((TextView) v).setText(text);
        if (v instanceof EditText) ((EditText) v).setSelection(((EditText) v).length());
    }

    private void back() throws InterruptedException {
        List<View> w = windows();
        if (w.isEmpty()) throw new IllegalStateException("no activity to go back from");
        View top = w.get(w.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(PACE);
    }

    /** Lets ms pass on the app's clock in slices, each drawn as a frame, following started and finished activities as they come. */
    private void advance(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 100) {
            long slice = Math.min(100, left);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            Thread.sleep(slice); // and as much real time, for the app's background threads and RxJava's timers
            if (device != null) advertise();
            render();
            streamFrames();
            settle();
            showQr();
        }
    }

    // ---- finding views

    /** A view by id:NAME or text:TEXT, with #N the n-th of several that match (topmost window first, in layout order). */
    private View find(String selector) {
        Matcher nth = Pattern.compile("(.*?)\\s*#(\\d+)").matcher(selector);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        if (nth.matches()) selector = nth.group(1);
        Predicate<View> exact, part;
        if (selector.startsWith("id:")) {
            String name = selector.substring(3);
            // the app's ids before Android's own (a dialog's android:id/content is no field named content)
            exact = v -> v.getId() != View.NO_ID && v.getId() >>> 24 != 0x01 && name.equals(idName(v));
            part = v -> v.getId() != View.NO_ID && name.equals(idName(v));
        } else if (selector.startsWith("text:")) {
            String text = selector.substring(5).trim();
            exact = v -> text.equals(label(v));
            part = v -> label(v).contains(text);
        } else {
            throw new IllegalArgumentException("a view is id:<id name> or text:<text>, not " + selector);
        }
        List<View> found = all(exact);
        if (found.isEmpty()) found = all(part);
        if (found.size() < n) throw new NoSuchElementException((found.isEmpty() ? "no view " : "only " + found.size() + " of ") + selector + " on the screen");
        return found.get(n - 1);
    }

    /** The matching views that are shown, in the topmost window first; those on the screen before those off it. */
    private List<View> all(Predicate<View> match) {
        List<View> on = new ArrayList<>(), off = new ArrayList<>();
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            for (View v : views(w.get(i), new ArrayList<>())) {
                if (v.isShown() && match.test(v)) (v.getGlobalVisibleRect(new Rect()) ? on : off).add(v);
            }
        }
        on.addAll(off);
        return on;
    }

    private static List<View> views(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), all);
        }
        return all;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** A text view's text, or its hint while it is empty. */
    private static String label(View v) {
        if (!(v instanceof TextView)) return "";
        TextView t = (TextView) v;
        CharSequence s = t.length() > 0 || t.getHint() == null ? t.getText() : t.getHint();
        return s.toString().trim();
    }

    private static String toastText(Toast t) {
        String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        if (text != null || t.getView() == null) return text;
        List<String> parts = new ArrayList<>();
        for (View v : views(t.getView(), new ArrayList<>())) if (!label(v).isEmpty()) parts.add(label(v));
        return String.join(" ", parts);
    }

    private static String describe(View v) {
        return v.getClass().getSimpleName() + (v.getId() != View.NO_ID ? " id:" + idName(v) : "");
    }

    private List<String> visibleText() {
        List<String> text = new ArrayList<>();
        for (View w : windows()) {
            for (View v : views(w, new ArrayList<>())) {
                if (!(v instanceof TextView) || !v.isShown() || !v.getGlobalVisibleRect(new Rect())) continue;
                String s = label(v).replaceAll("\\s+", " ");
                if (s.isEmpty()) continue;
                text.add(((TextView) v).length() == 0 ? "[" + s + "]" : s);
            }
        }
        return text;
    }

    // ---- windows and the screen

    /** The root views of the top activity's windows (its decor, whose context is the application's, then its dialogs and popups). */
    private List<View> windows() {
        List<View> result = new ArrayList<>();
        Activity top = top();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View r : roots) {
            if (top != null && r.getVisibility() == View.VISIBLE && r.isAttachedToWindow()
                    && (r == top.getWindow().peekDecorView() || owner(r.getContext()) == top)) result.add(r);
        }
        return result;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Draws the top activity's windows as the screen shows them; drawing also moves scrolls and animations on. */
    private Bitmap render() {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, at, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    // ---- the phone's own parts

    /**
     * The platform's permission groups (name, label, icon), read from the framework's own manifest, which the host's
     * package manager lacks: the app's permission explanations (PermissionX) show them before the system prompt.
     */
    public static void permissionGroups(Application app) throws Exception {
        String ns = "http://schemas.android.com/apk/res/android";
        XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int e; (e = x.next()) != XmlResourceParser.END_DOCUMENT; ) {
            if (e != XmlResourceParser.START_TAG || !x.getName().equals("permission-group")) continue;
            PermissionGroupInfo g = new PermissionGroupInfo();
            g.name = x.getAttributeValue(ns, "name");
            g.packageName = "android";
            g.labelRes = x.getAttributeResourceValue(ns, "label", 0);
            g.icon = x.getAttributeResourceValue(ns, "icon", 0);
            shadowOf(app.getPackageManager()).addPermissionGroupInfo(g);
        }
        x.close();
    }

    /** -Drun.grant: what the person allowed before (all: what the manifest declares, or NAME / android.permission.NAME, comma-separated). */
    private void grant(String names) {
        for (String n : names.split(",")) {
            String p = n.trim().contains(".") ? n.trim() : "android.permission." + n.trim();
            if (n.isBlank()) continue;
            if (!n.trim().equals("all") && !declared.contains(p)) say("  note: " + p + " is not declared in the manifest: it stays refused");
            for (String d : declared) if (n.trim().equals("all") || d.equals(p)) shadowOf(app).grantPermissions(d);
        }
    }

    /**
     * Answers what the app started outside itself as the phone and the person would, and tells whether it did: the
     * system's permission prompt is allowed for what the manifest declares (an undeclared permission is refused without
     * asking); on the phone's settings page of the app the person turns on what the manifest declares and comes back;
     * the picker (a chooser's first choice) gives the file of -Drun.pick as the media provider's content:// Uri,
     * with its type; the camera writes that file where it is asked to.
     */
    private boolean answer(Intent intent) {
        Activity top = top();
        if (top == null) return false;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[asked.length];
            for (int i = 0; i < asked.length; i++) {
                boolean allow = declared.contains(asked[i]);
                if (allow) shadowOf(app).grantPermissions(asked[i]);
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                say("  permission prompt: " + asked[i] + (allow ? " allowed" : " refused (not declared in the manifest)"));
            }
            shadowOf(top).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return true;
        }
        if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()) && intent.getData() != null
                && app.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
            c.pause().stop();
            List<String> allowed = new ArrayList<>();
            for (String p : declared) if (app.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) allowed.add(p);
            shadowOf(app).grantPermissions(allowed.toArray(new String[0]));
            say("  the app's settings page: the person allows " + allowed);
            c.restart().resume();
            return true;
        }
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        String pick = System.getProperty("run.pick", "");
        if (pick.isEmpty() || asked == null) return false;
        File file = path(pick);
        Intent result = new Intent();
        if (Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
            result.setData(Uri.parse("content://" + Media.AUTHORITY + file.getAbsolutePath()));
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(asked.getAction())) {
            try (OutputStream o = app.getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(file.toPath(), o);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            return false;
        }
        say("  " + asked.getAction() + " answered with " + file);
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, result);
        return true;
    }

    /** The phone's media provider, as far as the picker hands out: content://runner.media/<file path>, its type and its bytes. */
    public static final class Media extends ContentProvider {
        static final String AUTHORITY = "runner.media";

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath())); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** -Drun.qr=TEXT[|TEXT...]: while a scanner (QRCodeView) looks, its camera sees the QR code of the next text. */
    private void showQr() {
        if (qr.isEmpty()) return;
        for (View w : windows()) for (View v : views(w, new ArrayList<>())) {
            if (!(v instanceof QRCodeView) || !(Boolean) ReflectionHelpers.getField(v, "spotting")) continue;
            Camera camera = ReflectionHelpers.getField(v, "camera");
            if (camera == null || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == null) continue;
            Camera.Size size = camera.getParameters().getPreviewSize();
            String text = qr.poll();
            say("  the camera sees the QR code of '" + text + "'");
            BitMatrix code;
            try {
                code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
            byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: the luminance plane, then grey chroma
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : 255);
            }
            shadowOf(camera).invokePreviewCallback(frame);
            return;
        }
    }

    /**
     * -Drun.device=ADDRESS[ NAME]: the controller in reach (-Drun.device.name, .serial, .ipg: the implant's type code,
     * .agreement: OK200 or OK300, .legacy=true: the older R802 on FFB0), with -Drun.device.ecg=true the G114 implant's
     * ECG link and with -Drun.device.g106rs=true the G106RS implant's own link. The phone has Bluetooth LE and location on.
     */
    private void startDevices(String setting) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (setting.isEmpty()) return;
        String[] d = setting.split("\\s+", 2);
        String name = d.length > 1 ? d[1] : System.getProperty("run.device.name", "");
        PinsDeviceModel model = new PinsDeviceModel();
        model.controllerSerial = System.getProperty("run.device.serial", model.controllerSerial);
        model.ipgTypeCode = Integer.getInteger("run.device.ipg", model.ipgTypeCode);
        model.agreement = PinsDeviceModel.Agreement.valueOf(System.getProperty("run.device.agreement", model.agreement.name()));
        device = Boolean.getBoolean("run.device.legacy") ? PinsBleDeviceStandIn.legacyController(d[0], model)
                : name.isEmpty() ? new PinsBleDeviceStandIn(d[0], model) : new PinsBleDeviceStandIn(d[0], name, model);
        device.install();
        device.advertise(); // for the scans that start later
        if (Boolean.getBoolean("run.device.ecg")) new EcgImplantStandIn(model.ecg).install();
        if (Boolean.getBoolean("run.device.g106rs")) new G106rsImplantStandIn(model).install();
        say("  in reach: " + device.name + " at " + device.address);
    }

    /** Services that the app starts run, as the system runs them: made once, each start handed on; a stopped one is destroyed. */
    private void runServices() {
        for (Intent si; (si = shadowOf(app).getNextStartedService()) != null; ) {
            String name = si.getComponent() == null ? "" : si.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), si).create());
                services.get(name).withIntent(si).startCommand(0, ++serviceStarts);
            } catch (ReflectiveOperationException | RuntimeException e) {
                say("  service not run: " + si + ": " + e);
            }
        }
        for (Intent si; (si = shadowOf(app).getNextStoppedService()) != null; ) {
            if (si.getComponent() != null && services.containsKey(si.getComponent().getClassName())) destroy(si.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) if (shadowOf(services.get(name).get()).isStoppedBySelf()) destroy(name);
    }

    private void destroy(String service) {
        services.remove(service).destroy();
        binders.keySet().removeIf(k -> service.equals(k.getIntent().getComponent().getClassName()));
    }

    /** The system binds a service of the app: the running one, else made; its onBind answers once an intent, as on a phone. */
    private IBinder bind(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) return null;
        try {
            if (!services.containsKey(cn.getClassName())) services.put(cn.getClassName(), Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create());
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return binders.computeIfAbsent(new Intent.FilterComparison(intent), k -> services.get(cn.getClassName()).get().onBind(intent));
    }

    /**
     * A WebView tells its clients how its page loads, as a phone's does: started, progress to 100, finished (the host's
     * WebView loads nothing and tells nothing). The page it was given first is told here, the loads after it as they come.
     */
    private void loadPages() {
        for (View w : windows()) for (View v : views(w, new ArrayList<>())) {
            if (!(v instanceof WebView) || !webViews.add((WebView) v)) continue;
            WebView web = (WebView) v;
            ShadowWebView s = shadowOf(web);
            s.performSuccessfulPageLoadClientCallbacks(); // the loads that follow
            if (s.getLastLoadedUrl() == null) continue;
            if (s.getWebViewClient() != null) s.getWebViewClient().onPageStarted(web, s.getLastLoadedUrl(), null);
            if (s.getWebChromeClient() != null) s.getWebChromeClient().onProgressChanged(web, 100);
            if (s.getWebViewClient() != null) s.getWebViewClient().onPageFinished(web, s.getLastLoadedUrl());
            say("  the page " + s.getLastLoadedUrl() + " has loaded");
        }
    }

    /** A TextureView handed a stream (a camera's SurfaceTexture) tells its listener of each frame drawn, as a phone's does (the host's draws none). */
    private void streamFrames() {
        for (View w : windows()) for (View v : views(w, new ArrayList<>())) {
            if (!(v instanceof TextureView) || !((TextureView) v).isAvailable()) continue;
            TextureView t = (TextureView) v;
            if (t.getSurfaceTextureListener() != null) t.getSurfaceTextureListener().onSurfaceTextureUpdated(t.getSurfaceTexture());
        }
    }

    /** The controller advertises while a scan runs. */
    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null && !((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getActiveScans().isEmpty()) device.advertise();
        device.advertiseToLeScans();
    }

    /** -Drun.im=N~KIND~FROM~CONTENT[;;...]: before step N the doctor's side (IM account FROM) sends, as the doctor's app does, a text (KIND text) or a custom notification (notify). */
    private void doctorSide(int step) {
        for (String e : System.getProperty("run.im", "").split(";;")) {
            String[] p = e.split("~", 4);
            if (p.length < 4 || Integer.parseInt(p[0].trim()) != step) continue;
            say("  the doctor's side (" + p[2] + ") sends " + p[1] + ": " + p[3]);
            if (p[1].equals("text")) LocalIm.get().receiveText(p[2], p[3]);
            else if (p[1].equals("notify")) LocalIm.get().receiveCustomNotification(p[2], p[3]);
            else throw new IllegalArgumentException("-Drun.im: text or notify, not " + p[1]);
        }
    }

    // ---- the back stack

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs what is due on the main looper, then follows started and finished activities until nothing changes. */
    private void settle() {
        for (int i = 0; i < 50; i++) {
            runServices();
            loadPages();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            IntentForResult next;
            while ((next = nextStarted()) != null) {
                changed = true;
                launch(next.intent, next.requestCode);
            }
            if (!sweep() && !changed) return;
        }
    }

    /** The first of the activities started and not yet launched, as a phone starts them in the order they were started. */
    private static IntentForResult nextStarted() {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        List<IntentForResult> started = ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        if (started.isEmpty()) return null;
        ((List<?>) ReflectionHelpers.getField(instrumentation, "startedActivities")).remove(0); // the same start, in the plain list
        return started.remove(0);
    }

    /** Starts the activity that an intent names, with the manifest's launch mode and the intent's task flags. */
    private void launch(Intent intent, int request) {
        PackageManager pm = app.getPackageManager();
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls = null;
        try {
            if (cn != null) cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            // not an activity of the app
        }
        if (cls == null) {
            if (!answer(intent)) say("  started outside the app (not followed): " + intent);
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = pm.getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            say("  note: " + cls.getName() + " is not declared in the manifest");
        }
        int flags = intent.getFlags();
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Entry e : stack) e.activity().finish();
        } else {
            Entry same = null;
            for (Entry e : stack) if (e.activity().getClass() == cls && !e.activity().isFinishing()) same = e;
            boolean reuse = same != null && (clearTop && (singleTop || mode != ActivityInfo.LAUNCH_MULTIPLE) || singleTop && same == stack.get(stack.size() - 1));
            if (same != null && clearTop) {
                for (Entry e : stack.subList(stack.indexOf(same) + 1, stack.size())) e.activity().finish();
                if (!reuse) same.activity().finish();
            }
            if (reuse) {
                sweep();
                same.controller.newIntent(intent);
                return;
            }
        }
        Entry prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (prev != null) prev.controller.pause();
        try {
            c.setup();
        } catch (RuntimeException e) {
            if (prev != null) prev.controller.resume();
            throw e;
        }
        if (prev != null) prev.controller.stop();
        stack.add(new Entry(c, intent, request));
    }

    /** Destroys finished activities; when the top one goes, the one below gets its result and resumes. */
    private boolean sweep() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing() && !e.activity().isDestroyed()) continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (e.activity().isDestroyed()) continue;
            if (wasTop) {
                e.controller.pause();
                Entry prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (prev != null) {
                    prev.controller.restart();
                    if (e.request >= 0) shadowOf(prev.activity()).receiveResult(e.intent, shadowOf(e.activity()).getResultCode(), shadowOf(e.activity()).getResultIntent());
                    prev.controller.resume();
                }
                e.controller.stop();
            }
            e.controller.destroy();
        }
        return changed;
    }
}
