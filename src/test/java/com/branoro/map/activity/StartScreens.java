package com.branoro.map.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.branoro.MapApplication_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.ModuleBean;
import com.branoro.bean.ModuleBean_;
import com.branoro.common.config.URL;
import com.branoro.database.ModuleDao_;
import com.branoro.ess.bean.EssBean;
import com.branoro.ess.bean.EssBean_;
import com.branoro.helper.IntentBuilder;
import com.branoro.model.ModuleInfo;
import com.branoro.common.constans.IntentConstants;
import com.branoro.common.constans.MdEvent;
import com.branoro.map.R;
import com.branoro.widget.lock.LockPatternView;

import de.greenrobot.event.EventBus;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Drives the start screens under Robolectric as a user would: the server stand-in in-process,
 * screens opened from the intents they start (resolved through the manifest), the main looper
 * turned while the background calls run. Used by the tests and by {@link StartRunner}.
 */
public class StartScreens {

    public final StubServer server;
    public final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts the server stand-in on the port (0: a free one) and points the app at it: the REST
     * root, the downloads, the service-account server and the self-service one (EssBean's base_ws;
     * base_ws and base_mxp name one server).
     */
    public StartScreens(int port) throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        String base = "http://127.0.0.1:" + server.start(port);
        app = RuntimeEnvironment.getApplication();
        freshSingletons();
        MapApplication_.getInstance().getRestClient().setRootUrl(base);
        Field root = URL.class.getDeclaredField("DOWNLOAD_ROOT");
        root.setAccessible(true);
        root.set(null, base);
        URL.MXP = base;
        Field ess = EssBean.class.getDeclaredField("base_ws");
        ess.setAccessible(true);
        ess.set(EssBean_.getInstance_(app), base);
    }

    /**
     * The singleton beans (static instance_ of the _ classes) and the default EventBus (its
     * main-thread poster) outlive a test in Robolectric's sandbox, bound to the application and
     * looper of the test before; they are dropped and the application of this test fills its
     * fields again.
     */
    private void freshSingletons() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Path classes = Paths.get("target/classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("com/branoro"))) {
            files = walk.filter(f -> f.toString().endsWith("_.class")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String name = classes.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
            try {
                Field field = Class.forName(name, false, getClass().getClassLoader()).getDeclaredField("instance_");
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (NoSuchFieldException | NoClassDefFoundError e) {
                // not a singleton bean
            }
        }
        app.onCreate();
    }

    /** Waits for the app's background work to end ({@link #awaitBackground()}), then ends the stand-in. */
    public void stop() {
        try {
            awaitBackground();
        } finally {
            server.stop();
        }
    }

    /**
     * Turns the main looper until the app's background work has ended: AndroidAnnotations'
     * BackgroundExecutor (its threads and its task list, which holds the serial queues such as
     * AppBean.loadApp's), the AsyncTasks, ModuleBean's module downloads and uninstalls, and what
     * they post to the main looper. These outlive a test in Robolectric's sandbox: a sync that the
     * end of a test cut off kept the "loadApp" queue, and the next test's sync never started.
     * Each test that signs in or syncs calls this at its end. Quiet is asked twice, a turn of the
     * looper apart: a task just taken off an executor's queue looks ended for a moment.
     */
    public static void awaitBackground() {
        boolean ended;
        try {
            ended = idleUntil(StartScreens::backgroundEnded) && idleUntil(StartScreens::backgroundEnded);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (!ended) {
            throw new AssertionError("The app's background work did not end");
        }
    }

    private static boolean backgroundEnded() throws Exception {
        synchronized (BackgroundExecutor.class) {
            if (!((List<?>) field(BackgroundExecutor.class, "TASKS", null)).isEmpty()) {
                return false;
            }
        }
        Object modules = field(ModuleBean_.class, "instance_", null);
        return quiet(BackgroundExecutor.DEFAULT_EXECUTOR) && quiet(AsyncTask.THREAD_POOL_EXECUTOR)
                && (modules == null || ((Map<?, ?>) field(ModuleBean.class, "downloadMap", modules)).isEmpty()
                        && ((Map<?, ?>) field(ModuleBean.class, "unstallMap", modules)).isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean quiet(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** The value of a field that is not public (static when of is null). */
    private static Object field(Class<?> type, String name, Object of) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The launcher's intent, as the home screen of a device sends it. */
    public Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return resolve(intent);
    }

    /** The intent made explicit: the screen the manifest names for its action. */
    public Intent resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("No screen in the manifest for " + intent);
        }
        return new Intent(intent).setClassName(app, info.activityInfo.name);
    }

    /** Opens the screen of the intent (created, started, resumed, shown). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Intent explicit = resolve(intent);
        Class<T> cls = (Class<T>) Class.forName(explicit.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, explicit).setup().get();
        idle(200);
        return activity;
    }

    /**
     * Types the account and password into the sign-in screen and taps the button. MapService signs
     * in and then syncs the modules; the module that sync opens by itself (isAutoShow, from
     * "main") is left out of the screens started, so that the next one is the home.
     */
    public void signIn(LoginActivity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        EventBus.getDefault().removeStickyEvent(MdEvent.LoginEvent.class);
        ModuleSync sync = new ModuleSync();
        EventBus.getDefault().register(sync);
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (runServices() != null) {
            try {
                idleUntil(() -> {
                    MdEvent.LoginEvent event = EventBus.getDefault().getStickyEvent(MdEvent.LoginEvent.class);
                    return sync.ended || event != null && event.getState() != MdEvent.Status.Success;
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        EventBus.getDefault().unregister(sync);
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!(IntentConstants.INTENT_ACTION_ModuleWebActivity.equals(intent.getAction()) && "main".equals(intent.getStringExtra("from")))) {
                started.add(intent);
            }
        }
        for (Intent intent : started) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Signs the user in through LoginBean, as MapService does, and waits until that succeeded. */
    public void signInDirectly(String user, String password) throws Exception {
        EventBus.getDefault().removeStickyEvent(MdEvent.LoginEvent.class);
        LoginBean_.getInstance_(app).doLogin(user, password);
        if (!idleUntil(() -> {
            MdEvent.LoginEvent event = EventBus.getDefault().getStickyEvent(MdEvent.LoginEvent.class);
            return event != null && event.getState() == MdEvent.Status.Success;
        })) {
            throw new AssertionError(user + " not signed in");
        }
    }

    /**
     * Installs a web module for the signed-in user (its row and an index.html holding the body)
     * and opens it as the app does (IntentBuilder.buildModuleWeb).
     */
    public ModuleWebActivity_ openWebModule(String identifier, String body) throws Exception {
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier(identifier);
        module.setName(identifier);
        module.setUser(MapApplication_.getInstance().getUid());
        ModuleDao_.getInstance_(app).getDao().create(module);
        File dir = new File(URL.getModulePath(identifier));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new AssertionError("no folder " + dir);
        }
        Files.write(new File(dir, "index.html").toPath(), ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
        ModuleWebActivity_ screen = open(IntentBuilder.buildModuleWeb(identifier).setPackage(app.getPackageName()));
        idle(300);
        return screen;
    }

    /** Hears the end of a module sync (AppBean.loadApp). */
    public static class ModuleSync {
        volatile boolean ended;

        public void onEvent(MdEvent.RefreshModuleLoadEvent event) {
            ended = true;
        }
    }

    /**
     * Runs the services the app started, as Android would (Robolectric only records the intents):
     * each created on its first start, then handed each intent; one that stopped itself goes.
     * Returns the last one run.
     */
    public Service runServices() {
        Service service = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // no service answers it: Android would refuse it
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            service = controller.withIntent(intent).startCommand(0, 0).get();
            if (shadowOf(service).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        return service;
    }

    /** Turns the main looper (its clock too) for about the given time, while other threads work. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Turns the main looper until the condition holds (up to 20 s); false when it never did. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until a toast with the text was shown. */
    public boolean toastShown(final String text) throws Exception {
        return idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** Draws a pattern through the dots (0-8, row by row) with the finger. */
    public void draw(LockPatternView view, int... dots) {
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = w * (dots[i] % 3 + 0.5f), y = h * (dots[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Waits (up to 20 s) for the next screen the app starts; null when none. */
    public Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
