package com.garbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.cwits.stream.player.MainApplication;

import stubserver.AppServer;

/** Starts the server stand-in for the tests and lets them wait for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
        // The app calls requestQueue.start() right after add(), which interrupts Volley's running
        // threads; an interrupted read of the hosts file fails the lookup. Looked up once here,
        // the addresses stay cached (-Dsun.net.inetaddr.ttl=-1).
        for (String host : new String[] {"app-server", "app", "appserver", "claims-server", "fuelpay",
                "fuelrecords", "newsapp", "paycenter", "release"}) {
            InetAddress.getByName("www." + host + ".example");
        }
    }

    @Before
    public void resetServer() {
        AppServer.reset();
    }

    /** The screens the test opened. */
    private final List<Activity> screens = new ArrayList<>();

    @Before
    public void watchScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * Ends the work the test leaves on other threads: the screens' countdown timers, the app's
     * worker threads and the answers still on their way. Their messages to the main thread would
     * otherwise run while Robolectric sets the next test up, when there is no application.
     */
    @After
    public void settle() throws Exception {
        for (Activity screen : screens) {
            try {
                Field timer = screen.getClass().getDeclaredField("timer");
                timer.setAccessible(true);
                if (timer.get(screen) != null) {
                    ((Timer) timer.get(screen)).cancel();
                }
            } catch (NoSuchFieldException none) {
            }
        }
        boolean busy = true;
        for (int round = 0; busy && round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread worker : Thread.getAllStackTraces().keySet()) {
                // a thread the app started: the code it runs is the app's
                StackTraceElement[] stack = worker.getStackTrace();
                int start = stack.length - 1;
                while (start > 0 && stack[start].getClassName().equals(Thread.class.getName())) {
                    start--;
                }
                if (start >= 0 && stack[start].getClassName().startsWith("com.garbedor.")) {
                    worker.join(15000);
                    busy = true;
                }
            }
        }
        MainApplication.requestQueue.cancelAll(request -> true);
    }

    /** The phone: its media scanner, and the storage access the user granted. */
    @Before
    public void phone() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The phone's media scanner, absent under Robolectric: with target SDK 23 the platform asks it
     * to scan a camera's file:// output before the camera starts; it answers the file's address.
     */
    public static class MediaScanner extends ContentProvider {
        /** The file last scanned: where the camera is to write. */
        public static String scanned;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The seeded user (stubs/server/seed.tsv) as LoginActivity leaves it after logging in. */
    public static void loggedIn() {
        MainApplication.userId = "1";
        MainApplication.phoneNumber = "13800000000";
        MainApplication.nikeName = "老王";
        MainApplication.trueName = "王明";
        MainApplication.sex = "1";
        MainApplication.sign = "安全驾驶";
        MainApplication.carId = "沪A12345";
        MainApplication.userHeadImageUrl = "http://www.app-server.example/upload/head1.jpg";
    }

    /** Runs the main thread's work until the condition holds (server answers come on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the screen that `from` asked for, as the host would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent).get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
