package de.MellaNo.ManiDroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.MellaNo.stubs.server.MxlStandInServer;

/**
 * The app's host on this machine: Robolectric stands in for the phone. It starts the stand-in
 * server, lets Robolectric create AppController, launches ManiDroidAppActivity and then does what
 * the system would do: it starts the activities and services that the app asks for, binds the
 * services, runs the main looper and lets the background work run until the screen settles. Steps
 * given as arguments act as a user would (type, tap, back, ...); the visible screen is printed
 * and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("apphost.steps", String.join("\n", args));
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private Intent unanswered;
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        MxlStandInServer server = server();
        try {
            start();
            for (String step : System.getProperty("apphost.steps", "").split("\n")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step);
                    step(step.trim());
                    settle();
                }
            }
            show(System.getProperty("apphost.png", "target/screen.png"));
        } finally {
            stop();
            server.stop();
        }
    }

    /**
     * Closes the app as the system would end its process: activities and services are destroyed and
     * the database helper, which OrmLite keeps in a static, is released, so a later start in the same
     * JVM begins with a fresh process state.
     */
    public void stop() {
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        services.values().forEach(ServiceController::destroy);
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            releaseDatabase();
            // and so are the app's cache of the download settings, which holds the old process's preferences,
            // and its notifications, which hold the old process's notification manager
            java.lang.reflect.Field lookup = DownloaderLookup.class.getDeclaredField("instance");
            lookup.setAccessible(true);
            lookup.set(null, null);
            java.lang.reflect.Field notifications = NotificationService.class.getDeclaredField("notificationServiceMap");
            notifications.setAccessible(true);
            ((Map<?, ?>) notifications.get(null)).clear();
            // and WorkManager, which runs the work with the old process's context (its files, its provider)
            for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(instance);
                workManager.setAccessible(true);
                workManager.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets go of the database helper that OrmLite keeps in a static, as the end of the process would. */
    public static void releaseDatabase() throws ReflectiveOperationException {
        java.lang.reflect.Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The stand-in server's port: 8765, which the app's server URLs name, unless APPHOST_PORT names
     * another (so that several hosts can run on one machine); then the user has chosen the "dev"
     * server with that URL in the settings.
     */
    public static final int PORT = Integer.parseInt(System.getenv().getOrDefault("APPHOST_PORT", "8765"));

    /** A fresh stand-in server on PORT. */
    public static MxlStandInServer server() throws IOException {
        MxlStandInServer server = new MxlStandInServer(Paths.get(MxlStandInServer.DEFAULT_DATA_FILE));
        server.start(PORT);
        return server;
    }

    /**
     * Makes the app's bound services ready to bind (they bind each other while they are created),
     * creates them, then launches the app.
     */
    public void start() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("manidroid.update.url", "http://127.0.0.1:" + PORT + "/");
        if (PORT != 8765) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_djjunkies_system", "dev")
                    .putString("pref_djjunkies_custom_url", "http://127.0.0.1:" + PORT).commit();
        }
        wifi();
        PhoneMedia.install();
        List<ServiceController<? extends Service>> bound = Arrays.asList(
                bindable(MusicPlayerServiceImpl.class), bindable(DownloaderServiceImpl.class));
        bound.forEach(ServiceController::create);
        launch(new Intent(Intent.ACTION_MAIN).setClass(app, ManiDroidAppActivity.class));
        settle();
    }

    /** The phone is on wifi: its network state, the sticky broadcast and the network callbacks say so. */
    private void wifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_FOREGROUND,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(wifi).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        PhoneNetwork.wifi = wifi;
        PhoneNetwork network = (PhoneNetwork) shadowOf(cm);
        network.getNetworkCallbacks().forEach(callback -> network.tell(callback, null));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone goes on wifi, on a mobile network or offline: its network state, the broadcast and the network callbacks say so. */
    private void network(String kind) {
        if (kind.equals("wifi")) {
            wifi();
            return;
        }
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        PhoneNetwork network = (PhoneNetwork) shadowOf(cm);
        android.net.Network lost = cm.getActiveNetwork();
        if (kind.equals("mobile")) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
            shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
            PhoneNetwork.wifi = mobile;
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
            PhoneNetwork.wifi = null;
        }
        network.getNetworkCallbacks().forEach(callback -> new android.os.Handler(Looper.getMainLooper()).post(() -> {
            if (lost != null) {
                callback.onLost(lost);
            }
            network.tell(callback, null);
        }));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private ServiceController<? extends Service> bindable(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
        services.put(type.getName(), controller);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        return controller;
    }

    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    private void launch(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("(no activity for " + intent + ")");
            unanswered = intent;
            return;
        }
        ActivityInfo target = info.activityInfo;
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getClass().getName().equals(target.name) && target.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                while (activities.peek() != c) {
                    activities.pop().pause().stop().destroy();
                }
                c.newIntent(intent).resume();
                return;
            }
        }
        if (!activities.isEmpty()) {
            activities.peek().pause();
        }
        intent.setClassName(app, target.name);
        try {
            activities.push(Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the system's part until nothing changes any more. */
    public void settle() {
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            try {
                quiet = tick() ? 0 : quiet + 1;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The phone's clock moves on by 0.1 s while the main looper and the system's part run; whether there was work. */
    private boolean tick() throws InterruptedException {
        boolean busy = mainBusy() || system() || working() || threadsBusy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        frame();
        Thread.sleep(20);
        return busy;
    }

    /**
     * Lets the app and the phone run until the condition holds (at most 40 s), for what ends on a thread of its own;
     * checked every 0.1 s of the phone's clock, so that what shows only for a while (a snackbar) is seen; then settles.
     */
    public void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out waiting for " + what + ": " + texts());
            }
            tick();
        }
        settle();
    }

    /**
     * Whether the main thread has work due other than drawing the next frame: a view that animates
     * on and on (a spinning progress bar) asks for a frame after every frame, which is no work to
     * wait for; the frames still run while the host settles.
     */
    private static boolean mainBusy() {
        if (shadowOf(Looper.getMainLooper()).isIdle()) {
            return false;
        }
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
            java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            for (android.os.Message m = (android.os.Message) head.get(Looper.getMainLooper().getQueue());
                 m != null && m.getWhen() <= SystemClock.uptimeMillis(); m = (android.os.Message) next.get(m)) {
                boolean frame = m.getTarget() == null // the barrier before a frame
                        || m.getCallback() != null && m.getCallback().getClass().getName().startsWith("android.view.Choreographer");
                if (!frame) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    /** Draws a frame of the top window, as the screen would, so that scrolls and slides (drawers) go on. */
    private void frame() {
        if (!activities.isEmpty()) {
            View root = window();
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    /** Whether a thread of the app's background work (Rx, OkHttp, WorkManager, executors) is running. */
    private static boolean threadsBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (t.getState() == Thread.State.RUNNABLE && (name.startsWith("Rx") || name.startsWith("OkHttp")
                    || name.startsWith("WM.") || name.startsWith("pool-") || name.startsWith("arch_disk_io"))) {
                return true;
            }
        }
        return false;
    }

    private boolean working() {
        try {
            WorkQuery running = WorkQuery.fromStates(Arrays.asList(WorkInfo.State.RUNNING));
            return !WorkManager.getInstance(app).getWorkInfos(running).get().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The system's part: started activities and services, finished activities. */
    private boolean system() {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                service(intent).withIntent(intent).startCommand(0, 1);
            }
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launch(intent);
            acted = true;
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            acted = true;
        }
        return acted;
    }

    /** The last intent that no activity here answers (a screen of the system's, such as a picker). */
    public Intent unanswered() {
        return unanswered;
    }

    /** The app's music player service, as the system runs it. */
    public Service player() {
        return services.get(MusicPlayerServiceImpl.class.getName()).get();
    }

    public Activity top() {
        return activities.peek().get();
    }

    /** The window a user sees on top: a showing dialog, else the top activity. */
    public View window() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && owner(dialogs.get(i).getContext()) == top()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    private static Context owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Steps one after another, the app and the phone running until they settle after each. */
    public void steps(String... steps) throws IOException {
        for (String step : steps) {
            step(step);
            settle();
        }
    }

    /**
     * One user step: type ID TEXT, tap ID-or-text, done ID (the keyboard's done key), row TEXT, back, drawer,
     * menu ID, restart (the app is closed and opened again), rotate (the top activity is recreated), wait SECONDS, show, png FILE, long TEXT (long press
     * on a list row), swipe left|right TEXT (a list row), rowtap ID TEXT (a view inside a list row); and the phone's
     * part: alarm (the next alarm is due), ringtone URI (the system's ringtone picker returns URI); notification [TITLE],
     * key CODE [long], audio EVENT, drag up|down N TEXT, open URL, network wifi|mobile|off (see there).
     */
    public void step(String step) throws IOException {
        String[] w = step.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "type": {
                String[] a = arg.split(" ", 2);
                ((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "tap":
                View v = find(arg);
                // a finger on a text lands on the clickable view around it
                while (!v.isClickable() && v.getParent() instanceof View && ((View) v.getParent()).isClickable()
                        && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.performClick()) {
                    v.callOnClick();
                }
                break;
            case "done":
                ((TextView) find(arg)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            case "row":
                row(window(), arg);
                break;
            case "back":
                View dialog = window();
                if (dialog != top().getWindow().getDecorView()) {
                    dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else {
                    top().onBackPressed();
                }
                break;
            case "restart":
                while (!activities.isEmpty()) {
                    activities.pop().pause().stop().destroy();
                }
                launch(new Intent(Intent.ACTION_MAIN).setClass(app, ManiDroidAppActivity.class));
                break;
            case "rotate":
                // the phone turns: the system saves the top activity's state and creates it anew from that state
                activities.peek().recreate();
                break;
            case "drawer":
                ((DrawerLayout) find("drawer_layout")).openDrawer(GravityCompat.START, false);
                break;
            case "menu": {
                // an open contextual action bar comes first: a finger on its item (shown or in its overflow)
                View modeBar = top().findViewById(id("action_mode_bar"));
                if (modeBar != null && modeBar.isShown()) {
                    for (int i = 0; i < ((ViewGroup) modeBar).getChildCount(); i++) {
                        if (((ViewGroup) modeBar).getChildAt(i) instanceof androidx.appcompat.widget.ActionMenuView) {
                            ((androidx.appcompat.widget.ActionMenuView) ((ViewGroup) modeBar).getChildAt(i)).getMenu()
                                    .performIdentifierAction(id(arg), 0);
                        }
                    }
                    break;
                }
                // a finger on the toolbar's item (shown or in its overflow), which keeps its state (checked); else the options item
                View bar = top().findViewById(id("toolbar"));
                android.view.Menu menu = bar instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) bar).getMenu() : null;
                android.view.MenuItem item = menu == null ? null : menu.findItem(id(arg));
                if (item != null && item.isVisible()) {
                    menu.performIdentifierAction(id(arg), 0);
                } else {
                    shadowOf(top()).clickMenuItem(id(arg));
                }
                break;
            }
            case "wait":
                long until = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (System.currentTimeMillis() < until) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    system();
                }
                break;
            case "alarm": {
                // the next alarm the app set is due: the phone fires it
                AlarmManager alarms = app.getSystemService(AlarmManager.class);
                shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
                break;
            }
            case "ringtone":
                // the system's ringtone picker, which the app started for a result, returns the chosen sound
                shadowOf(top()).receiveResult(unanswered, Activity.RESULT_OK,
                        new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(arg)));
                break;
            case "long":
                // a long press on the list row that shows the text
                rowShowing(window(), arg).performLongClick();
                break;
            case "swipe": {
                // swipe left|right TEXT: a finger drags the list row that shows the text to that side
                String[] a = arg.split(" ", 2);
                swipe(rowShowing(window(), a[1]), a[0].equals("right"));
                break;
            }
            case "rowtap": {
                // rowtap ID TEXT: a tap on the view ID inside the list row that shows the text
                String[] a = arg.split(" ", 2);
                View target = rowShowing(window(), a[1]).findViewById(id(a[0]));
                if (!target.performClick()) {
                    target.callOnClick();
                }
                break;
            }
            case "notification":
                // notification [TITLE]: a finger on the media notification's button TITLE, or on the notification
                PhoneMedia.tapNotification(app, arg);
                break;
            case "key": {
                // key CODE [long]: a headset's media key, pressed (long: held for 1.2 s)
                String[] a = arg.split(" ");
                try {
                    PhoneMedia.mediaKey(services.get(MusicPlayerServiceImpl.class.getName()).get(), Integer.parseInt(a[0]),
                            a.length > 1 && a[1].equals("long"));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
            case "audio":
                // audio headset in|out, noisy, bluetooth on|off, volume up|down: the phone's audio route changes;
                // audio focus lost: another app takes the audio focus for good
                PhoneMedia.audio(app, arg);
                break;
            case "drag": {
                // drag up|down N TEXT: a finger moves the list row that shows the text by its handle N rows
                String[] a = arg.split(" ", 3);
                drag(rowShowing(window(), a[2]), Integer.parseInt(a[1]) * (a[0].equals("up") ? -1 : 1));
                break;
            }
            case "listen": {
                // listen SECONDS: the phone's clock runs as fast as a wall clock (playback, the app's timers and its
                // background threads keep pace), while the user only listens
                long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (SystemClock.uptimeMillis() < end) {
                    long started = System.currentTimeMillis();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    system();
                    try {
                        Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - started)));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                break;
            }
            case "touch": {
                // touch ID-or-text: a finger taps the view's middle on the screen (a container: its topmost button),
                // for views that act on touches rather than clicks (floating action menus and their labels)
                View t = find(arg);
                for (int i = t instanceof ViewGroup && !t.isClickable() ? ((ViewGroup) t).getChildCount() - 1 : -1; i >= 0; i--) {
                    View child = ((ViewGroup) t).getChildAt(i);
                    if (child.isShown() && child.isClickable()) {
                        t = child;
                        break;
                    }
                }
                int[] at = new int[2];
                t.getLocationInWindow(at);
                float x = at[0] + t.getWidth() / 2f;
                float y = at[1] + t.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                t.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                t.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "open":
                // open URL: a link tapped in another app, which the system hands to the app that takes it
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE));
                break;
            case "network":
                // network wifi|mobile|off: the phone's network changes, as its system tells the apps
                network(arg);
                break;
            case "png":
                png(arg);
                break;
            case "show":
                print(window(), "");
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** A visible view by id name, else by its text. */
    public View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        View v = id != 0 ? window().findViewById(id) : null;
        if (v == null && id != 0) {
            v = top().findViewById(id);
        }
        if (v == null) {
            v = byText(window(), key);
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing visible called " + key + " on " + top().getClass().getSimpleName() + ": " + texts());
        }
        return v;
    }

    private View byText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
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

    /** The list row on screen that shows the text (scrolled to as a finger would). */
    public View rowView(String text) {
        return rowShowing(window(), text);
    }

    /** The list row (a child of a list) that shows the text, scrolling the list as a finger would until it shows. */
    private View rowShowing(View v, String text) {
        if (v instanceof AbsListView || v instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) v;
            for (int scrolls = 0; scrolls < 30 && list.canScrollVertically(-1); scrolls++) {
                list.scrollBy(0, -list.getHeight());
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int scrolls = 0; scrolls < 30; scrolls++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (contains(list.getChildAt(i), text)) {
                        return list.getChildAt(i);
                    }
                }
                if (!list.canScrollVertically(1)) {
                    break;
                }
                list.scrollBy(0, list.getHeight() / 2);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                View found = child.isShown() ? rowShowing(child, text) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        if (v == window()) {
            throw new IllegalArgumentException("no row shows " + text + ": " + texts());
        }
        return null;
    }

    /** A finger holds the row's handle (move_item) and moves it by rows places (up if negative), in small moves. */
    private void drag(View row, int rows) {
        ViewGroup list = (ViewGroup) row.getParent();
        View handle = row.findViewById(id("move_item"));
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        int moves = 20 * Math.abs(rows);
        // past the middle of the last row it passes, where a dragged row takes that row's place
        float to = y + (rows + Math.signum(rows) * 0.6f) * row.getHeight();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (to - y) * i / moves, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger drags the row across its list, to the right or to the left, in small moves. */
    private void swipe(View row, boolean right) {
        ViewGroup list = (ViewGroup) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * (right ? 0.2f : 0.8f);
        float to = list.getWidth() * (right ? 0.8f : 0.2f);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Taps the list row that shows the text, scrolling the list as a finger would until it shows. */
    private boolean row(View v, String text) {
        if (v instanceof AbsListView || v instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) v;
            for (int scrolls = 0; scrolls < 30; scrolls++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    if (contains(child, text)) {
                        if (list instanceof AdapterView) {
                            AdapterView<?> a = (AdapterView<?>) list;
                            int position = a.getPositionForView(child);
                            a.performItemClick(child, position, a.getItemIdAtPosition(position));
                        } else {
                            child.performClick();
                        }
                        return true;
                    }
                }
                if (!list.canScrollVertically(1)) {
                    break;
                }
                if (list instanceof AbsListView) {
                    ((AbsListView) list).scrollListBy(list.getHeight() / 2);
                } else {
                    list.scrollBy(0, list.getHeight() / 2);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).isShown() && row(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        if (v == window()) {
            throw new IllegalArgumentException("no row shows " + text + ": " + texts());
        }
        return false;
    }

    private boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Prints the visible screen and saves it as a PNG. */
    public void show(String png) throws IOException {
        System.out.println("== " + top().getClass().getSimpleName() + (window() != top().getWindow().getDecorView() ? " + dialog" : ""));
        print(top().getWindow().getDecorView(), "");
        if (window() != top().getWindow().getDecorView()) {
            System.out.println("-- dialog");
            print(window(), "");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("-- last toast: " + ShadowToast.getTextOfLatestToast());
        }
        ServiceController<? extends Service> player = services.get(MusicPlayerServiceImpl.class.getName());
        String media = player != null ? PhoneMedia.describe(app, player.get()) : null;
        if (media != null) {
            System.out.println("-- media notification: " + media);
        }
        png(png);
        System.out.println("== saved " + png);
    }

    private void print(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            line.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                line.append('"').append(text.toString().replace('\n', ' ')).append("\" ");
            } else if (((TextView) v).getHint() != null) {
                line.append("hint \"").append(((TextView) v).getHint()).append("\" ");
            }
            if (v instanceof CompoundButton) {
                line.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
            }
        }
        String childIndent = indent;
        if (line.length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + line.toString().trim());
            childIndent = indent + "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), childIndent);
            }
        }
    }

    /** Draws the top activity and a showing dialog over it into a PNG file. */
    public void png(String file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View dialog = window();
        if (dialog != root) {
            canvas.drawARGB(100, 0, 0, 0);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(window(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
