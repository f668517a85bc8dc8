package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltador.fitnesscentral.ui.Login;
import com.cloudinary.android.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.management.ObjectName;

import localbackend.LocalBackend;
import okhttp3.OkHttpClient;

/**
 * Base of the app's tests: the manifest's Application per test, the local backend (fresh state
 * per test), and helpers that wait for replies and follow the intents screens send.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    public static final String ADA = "ada@fitnesscentral.example";
    public static final String ADA_PASSWORD = "ada-pass-1";

    /** Before the Application, which fetches the sign-up options as it starts. */
    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void resetBackend() {
        LocalBackend.reset();
    }

    /** A device starts the app once per process; here each test gets a new Application. */
    @After
    public void stopApp() throws Exception {
        GlobalContext.INSTANCE.stop();
        Field instance = MediaManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The card processor of the local backend declines charges unless a test approves them. */
    protected static void approveCharges() throws Exception {
        ManagementFactory.getPlatformMBeanServer().invoke(
                new ObjectName("localbackend:type=LocalBackend"), "approveCharges", null, null);
    }

    /**
     * Runs the step with the network down: HTTPS is sent through a proxy that is not there (the idle connections
     * of the Fuel stand-in's client are closed first, as a reused one would not go through it).
     */
    protected static void withoutNetwork(Runnable step) throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Field client = Class.forName("com.github.kittinunf.fuel.core.RequestKt").getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            step.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Every later reply of the backend to the call leaves out the key ("a.b": key b of its object a), as a server may. */
    protected static void omit(String call, String key) throws Exception {
        ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("localbackend:type=LocalBackend"), "omit",
                new Object[]{call, key}, new String[]{String.class.getName(), String.class.getName()});
    }

    /** Runs the main looper until the condition holds: HTTP replies are posted to it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen to start an activity, asserts its class, and starts it with that intent. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    public static String text(View in, int id) {
        return in == null ? null : ((TextView) in.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for an alert dialog (not the loading one) and returns its message. */
    public static String dialogMessage() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Logs in through the Login screen and returns it; the next screen is its started intent. */
    public static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }
}
