package com.cylatra.IdealCity.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;


import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.TestStore;
import com.cylatra.inapppurchase.IAPManager;

import app.bridge2.GameSdkBridge;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game's activity as Android does, hands messages to the bridge as the game's scripts
 * do, and reads what the stand-ins print: the game's answers and the calls to outside services.
 */
public abstract class GameTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void captureOutput() throws Exception {
        stdout = System.out;
        final PrintStream both = stdout;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                both.write(b);
            }
        }, true, "UTF-8"));
        newProcess();
        TestStore.reset();
    }

    /** Forgets the app's singletons that keep state, as a new process of the app does. */
    protected static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {GameSdkBridge.class, ArabicSdkAdapter.class, IAPManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.setOut(stdout);
        // The next test's application initializes WorkManager again.
        WorkManagerImpl.setDelegate(null);
    }

    /** A phone has the store app and Play services installed. */
    protected void installStoreAndPlayServices() {
        for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    protected UnityPlayerActivity start() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands one message to the bridge as the game's scripts do. */
    protected static void send(String message) {
        GameSdkBridge.getInstance().dispatchEvent(message);
        idle();
    }

    /** The lines printed since the test began that start with prefix. */
    protected List<String> printed(String prefix) {
        List<String> lines = new ArrayList<>();
        for (String line : new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** What reached the game's GameManager.OnGameSDKCallBack, in order. */
    protected List<JSONObject> toGame() throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        for (String line : printed("GameManager.OnGameSDKCallBack ")) {
            answers.add(new JSONObject(line.substring("GameManager.OnGameSDKCallBack ".length())));
        }
        return answers;
    }

    /** The answers for the game with this callBackHandle. */
    protected List<JSONObject> toGame(String callBackHandle) throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject answer : toGame()) {
            if (callBackHandle.equals(answer.optString("callBackHandle"))) {
                answers.add(answer);
            }
        }
        return answers;
    }
}
