/*
 * Tests ModuleBean and AppBean against a StubServer that is started fresh for each test. Setup
 * clears every static instance_ of the generated classes and points URL and the REST client at the
 * server. It then unzips the shared Cordova files, signs in, registers this test on the EventBus
 * and runs one loadApp, waiting until the to-do module is installed and favourited. Each test
 * drives a change and polls with await until the module table, the files on disk and the server
 * store show the result. Load and fail events are counted as they arrive from other threads.
 */
package com.branoro.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branoro.CoreInjectApplication;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.CategoryDao_;
import com.branoro.database.ModuleDao;
import com.branoro.database.ModuleDao_;
import com.branoro.map.activity.StartScreens;
import com.branoro.model.ModuleInfo;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;
import com.branoro.rest.MdRestClient_;
import com.branoro.rest.MdRestErrorHandler_;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.morgoo.droidplugin.pm.PluginManager;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The module life cycle of a signed-in user against the server stand-in: sync, download and
 * unzip or install, upgrade, uninstall, favourites, and a failed download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleLifeCycleTest.App.class)
public class ModuleLifeCycleTest {

    /** An application with what the module beans ask of it (MapApplication joins later). */
    public static class App extends CoreInjectApplication {
        /**
         * Built on first use; its root URL is set later in setup, once the stub server's port is
         * known.
         */
        private MdRestClient restClient;

        @Override
        public MdRestClient getRestClient() {
            if (restClient == null) {
                restClient = new MdRestClient_(this);
                restClient.setRestErrorHandler(MdRestErrorHandler_.getInstance_(this));
            }
            return restClient;
        }

        @Override
        public String getLastUid() {
            return RyConfigBean_.getInstance_(this).getConfiguration().getString("sys_last_login_uid");
        }

        @Override
        public String getVisitorUid() {
            return "";
        }

        @Override
        public UserInfo getCurrentUser() {
            return mCurrentUser;
        }

        @Override
        public AppBean getAppBean() {
            // Returns the real AppBean_; setup uses it to unzip the shared files and load modules,
            // and tests use it to edit a module's bundle.
            return AppBean_.getInstance_(this);
        }
    }

    private static final String TODO = "com.branoro.todo";
    private static final String NOTICE = "com.branoro.notice";
    private static final String ORDERS = "com.branoro.orders";
    private static final String SCANNER = "com.branoro.scanner";

    private StubServer server;
    private App app;
    private ModuleDao moduleDao;
    private ModuleBean moduleBean;
    /**
     * Written by EventBus handlers on delivery threads and read by the polling test thread, so a
     * copy-on-write list and an atomic counter are used.
     */
    private final List<String> failed = new CopyOnWriteArrayList<String>();
    private final AtomicInteger loads = new AtomicInteger();

    @Before
    public void signInAndLoad() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        // A new server for each test, because tests change its routes and the data it serves.
        String base = "http://127.0.0.1:" + server.start(0);
        app = (App) RuntimeEnvironment.getApplication();
        // Singletons of beans and DAOs survive from earlier tests in this JVM: build them again
        // on this test's application.
        resetSingletons();
        EventBus.getDefault().removeAllStickyEvents();
        URL.init(app);
        app.getRestClient().setRootUrl(base);
        // Written after URL.init, so whatever init left in DOWNLOAD_ROOT is replaced with the stub
        // server's base URL and downloads go there.
        Field root = URL.class.getDeclaredField("DOWNLOAD_ROOT");
        root.setAccessible(true);
        root.set(null, base);
        app.getAppBean().unzipApp();
        final File cordovaJs = new File(URL.PACKAGEPATH + "/www/cordova.js");
        await(() -> cordovaJs.isFile() && new File(URL.PACKAGEPATH + "/www/cordova_plugins.js").isFile());

        // Sign-in is asynchronous too, so modules are loaded only once app.isLogin() reports true.
        LoginBean_.getInstance_(app).doLogin("bob", "bob123");
        await(() -> app.isLogin());
        moduleDao = ModuleDao_.getInstance_(app);
        moduleBean = ModuleBean_.getInstance_(app);
        // Registered before loadApp, so no load or fail event that it causes is missed.
        EventBus.getDefault().register(this);
        app.getAppBean().loadApp();
        // todo is flagged autoDownload and autoFav.
        await(() -> loads.get() == 1 && type(TODO) == 2 && module(TODO).isFavorited());
    }

    @After
    public void stop() {
        // Unregisters first so late events do not touch this instance; then waits for background
        // work before stopping the server that work talks to.
        EventBus.getDefault().unregister(this);
        StartScreens.awaitBackground();
        server.stop();
    }

    /**
     * Records the identifier so a test can wait for one particular module to fail.
     */
    public void onEvent(MdEvent.RefreshModuleFailEvent event) {
        failed.add(event.getModule().getIdentifier());
    }

    /**
     * Counts finished loads: setup waits for 1, and tests that call loadApp again wait for 2.
     */
    public void onEvent(MdEvent.RefreshModuleLoadEvent event) {
        loads.incrementAndGet();
    }

    @Test
    public void loadAppSyncsModulesAndCategoriesAndActsOnTheFlags() throws Exception {
        TreeSet<String> ids = new TreeSet<String>();
        // Collected into a TreeSet so the comparison does not depend on the order of the table
        // rows.
        for (ModuleInfo m : moduleDao.queryForAll()) {
            ids.add(m.getIdentifier());
        }
        assertEquals("[" + NOTICE + ", " + ORDERS + ", " + SCANNER + ", " + TODO + "]", ids.toString());
        assertEquals(3, CategoryDao_.getInstance_(app).queryAll().size());
        assertTrue(module(SCANNER).isNative());
        assertFalse(module(TODO).isNative());

        assertTrue(new File(URL.getModulePath(TODO), "index.html").isFile());
        // server.store holds the server-side state, so a finished install or favourite is checked
        // at the server too.
        assertTrue(server.store.installed("bob").contains(TODO));
        assertEquals(Arrays.asList(TODO), server.store.favorites("bob"));

        // The shared Cordova files came out of www/www.zip: the same cordova.js as the asset.
        try (InputStream in = app.getAssets().open("cordova.js")) {
            ByteArrayOutputStream asset = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the asset in 8 KB chunks; read returns -1 at the end, and the loop stops on
            // any count that is not positive.
            for (int n; (n = in.read(buf)) > 0; ) {
                asset.write(buf, 0, n);
            }
            assertArrayEquals(asset.toByteArray(), Files.readAllBytes(Paths.get(URL.PACKAGEPATH, "www", "cordova.js")));
        }

        // A sync whose plug-in list is refused keeps the native modules.
        server.route("/mapservice/app/plugins", call -> {
            throw new StubServer.Fail("busy", "Try again later");
        });
        app.getAppBean().loadApp();
        await(() -> loads.get() == 2);
        assertNotNull(module(SCANNER));
    }

    @Test
    public void webModuleInstallsUpgradesAndUninstalls() throws Exception {
        moduleBean.install(module(NOTICE));
        await(() -> type(NOTICE) == 2);
        File index = new File(URL.getModulePath(NOTICE), "index.html");
        assertTrue(index.isFile());
        assertTrue(server.store.installed("bob").contains(NOTICE));

        // Overwrites index.html so the test can tell whether the upgrade really replaced the
        // files.
        Files.write(index.toPath(), "old".getBytes("UTF-8"));
        // Changes the server's data in place, so the next sync serves version 1.1.0, build 2, for
        // this module.
        JsonObject served = served(NOTICE);
        served.addProperty("version", "1.1.0");
        served.addProperty("build", 2);
        app.getAppBean().loadApp();
        // The upgrade takes the newer version from what loadApp keeps once it is done.
        await(() -> loads.get() == 2);
        assertTrue(module(NOTICE).isUpdatable());
        moduleBean.upgrade(module(NOTICE));
        await(() -> "1.1.0".equals(module(NOTICE).getVersion()) && type(NOTICE) == 2);
        assertFalse(module(NOTICE).isUpdatable());
        // The "old" content is gone; the downloaded page is back.
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("<html>"));

        // unstall is the bean's uninstall method.
        moduleBean.unstall(module(NOTICE));
        // Uninstalling sets type 0 and clears installed; it also removes the local files and the
        // server's install record.
        await(() -> type(NOTICE) == 0 && !module(NOTICE).isInstalled());
        assertFalse(index.exists());
        assertFalse(server.store.installed("bob").contains(NOTICE));
    }

    @Test
    public void nativeModuleInstallsThroughThePluginHost() throws Exception {
        moduleBean.install(module(SCANNER));
        await(() -> type(SCANNER) == 2);
        assertNotNull(PluginManager.getInstance().getPackageInfo(SCANNER, 0));
        // isExits reports the native module as present once the plugin host knows its package.
        assertTrue(moduleBean.isExits(module(SCANNER)));
    }

    @Test
    public void favouriteTogglesAndTheOrderIsStoredHereAndOnTheServer() throws Exception {
        ModuleInfo orders = module(ORDERS);
        // favorite toggles the flag; the server's favourite list grows on the first call and
        // shrinks on the second.
        moduleBean.favorite(orders);
        await(() -> module(ORDERS).isFavorited());
        assertEquals(Arrays.asList(TODO, ORDERS), server.store.favorites("bob"));
        moduleBean.favorite(orders);
        await(() -> !module(ORDERS).isFavorited());
        assertEquals(Arrays.asList(TODO), server.store.favorites("bob"));

        moduleBean.favorite(orders);
        await(() -> module(ORDERS).isFavorited());
        // sortFavorite takes the modules in the wanted order; sort numbers start at 1 in list
        // order, and the server list follows the same order.
        moduleBean.sortFavorite(new ArrayList<ModuleInfo>(Arrays.asList(module(ORDERS), module(TODO))));
        await(() -> module(ORDERS).getFavSortNum() == 1 && module(TODO).getFavSortNum() == 2
                && server.store.favorites("bob").equals(Arrays.asList(ORDERS, TODO)));
    }

    @Test
    public void failedDownloadRestoresTheTypeAndPostsTheFailEvent() throws Exception {
        // Changes the bundle in AppBean's copy of the module, where the upgrade reads it from, to
        // a download that fails.
        app.getAppBean().getModuleByIdentifier(TODO).setBundle("/mapservice/download/widget/none.zip");
        moduleBean.upgrade(module(TODO));
        await(() -> failed.contains(TODO));
        // After the failed download the type is set back to 2, the installed value it had before.
        assertEquals(2, type(TODO));

        // An upgrade whose download is no zip keeps the installed files.
        failed.clear();
        // A PNG is served where a zip is expected; the unzip fails, and the files installed
        // earlier must stay.
        app.getAppBean().getModuleByIdentifier(TODO).setBundle("/mapservice/download/files/icon.png");
        moduleBean.upgrade(module(TODO));
        await(() -> failed.contains(TODO));
        assertEquals(2, type(TODO));
        assertTrue(new File(URL.getModulePath(TODO), "index.html").isFile());
    }

    @Test
    public void withoutASignedInUserAnInstallFailsAndAnUninstallStaysLocal() throws Exception {
        // With no current user, the install reports failure and the module stays at type 0.
        app.setCurrentUser(null);
        moduleBean.install(module(NOTICE));
        await(() -> failed.contains(NOTICE));
        assertEquals(0, type(NOTICE));

        // With an empty jid the uninstall still finishes locally and removes the files, as the
        // test name says.
        RyConfigBean_.getInstance_(app).getConfiguration().setUserJid("");
        moduleBean.unstall(module(TODO));
        await(() -> type(TODO) == 0 && !module(TODO).isInstalled());
        assertFalse(new File(URL.getModulePath(TODO), "index.html").exists());
    }

    /**
     * Reads from the DAO on every call, so polling sees changes made by background threads.
     */
    private ModuleInfo module(String identifier) throws Exception {
        return moduleDao.queryForIdentifier(identifier);
    }

    private int type(String identifier) throws Exception {
        ModuleInfo m = module(identifier);
        // Returns -1 when there is no row, apart from the type values 0 and 2 used here.
        return m == null ? -1 : m.getModuleType();
    }

    /** The module's entry in the stand-in's data, which its answers are built from. */
    private JsonObject served(String identifier) {
        // Returns the live JsonObject, so edits to it change what the server serves next; it
        // throws AssertionError when no module matches.
        for (JsonObject c : server.store.categories()) {
            for (JsonElement m : c.getAsJsonArray("modules")) {
                if (m.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                    return m.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(identifier);
    }

    private static void resetSingletons() throws Exception {
        // Walks the compiled classes and takes each name ending in "_.class"; each such class is
        // loaded and any static instance_ field is set to null.
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(p).toString();
                if (!name.endsWith("_.class")) {
                    continue;
                }
                // Passing false loads the class without running its static initialisers.
                Class<?> c = Class.forName(name.replace('/', '.').replace(".class", ""), false,
                        ModuleLifeCycleTest.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals("instance_") && Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition, then the time limit, then idles the main looper so queued
        // main-thread work runs; after 20 seconds it fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
