package com.garsalia.mental_rehabilitation_user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.activity.WebActivity;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;
import com.garsalia.server.RehabServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs jobs as the app joins them: the server stand-in in-process on a free port, reached through
 * the JVM's proxy setting, and activities started the way Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected RehabServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Errors that no Rx chain handled: on a device each one ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setErrorHandler(crashes::add);
        server = RehabServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The app's static state outlives Robolectric's fresh application between tests.
        Field spMap = SPUtils.class.getDeclaredField("sSPMap");
        spMap.setAccessible(true);
        ((Map<?, ?>) spMap.get(null)).clear();
        UserUtils.setIDAndType(null, -1);
        EMClient.getInstance().logout(true, null);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the job itself
            }
        }
        List<Throwable> crashed = new ArrayList<>(crashes);
        server.stop();
        RxJavaPlugins.reset();
        assertTrue("the app crashed: " + crashed, crashed.isEmpty());
    }

    /** Starts an activity as Android does: created, started, resumed and visible. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the next activity that the app starts, checks its class and starts it. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next web page the app opens, checks that its URL ends so and returns its intent. */
    protected Intent nextWebPage(String urlEnd) {
        Intent intent = nextStarted();
        assertTrue(intent.toString(), WebActivity.class.getName().equals(intent.getComponent().getClassName())
                && intent.getStringExtra("TAG_URL").endsWith(urlEnd));
        return intent;
    }

    /** Runs the main looper, letting background work (HTTP, timers) post back, until done. */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on (it stands still otherwise), running the timers due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Saves the login that the app stores after a successful login, as a later launch finds it. */
    protected static void saveLogin(String type, String id, String phone, String passwordMd5, String patientPhone) {
        SPUtils sp = SPUtils.getInstance();
        sp.put("User_Type", type);
        sp.put("User_ID", id);
        sp.put("Phone_Log", phone);
        sp.put("User_Password", passwordMd5);
        sp.put("User_PatientPhone", patientPhone);
    }

    /** Adds a patient at that registration stage to the server, with password 123456. */
    protected void addPatient(String id, String phone, String stage) {
        JsonObject row = new JsonObject();
        row.addProperty("patientId", id);
        row.addProperty("phone", phone);
        row.addProperty("password", Md5Helper.MD5("123456"));
        row.addProperty("registStage", stage);
        server.insert("patients", row);
    }

    /** Stores what LoginActivity stores after the server's patient with that phone logs in. */
    protected void loginPatient(String phone) {
        JsonObject row = server.patientByPhone(phone);
        String id = row.get("patientId").getAsString();
        UserUtils.setIDAndType(id, UserUtils.Type_Patient);
        saveLogin("0", id, phone, row.get("password").getAsString(), phone);
        SPUtils.getInstance().put("Type_Log", "0");
        UserInfo info = new Gson().fromJson(row, UserInfo.class);
        info.setUserType(UserUtils.Type_Patient);
        UserUtils.saveUserInfo(info);
        EMClient.getInstance().login(id, id, new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        idle();
    }
}
