package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.ANRequest;
import com.brinodex.mymandirmyseva.activity.LoginActivity;
import com.brinodex.mymandirmyseva.activity.LoginVerificationActivity;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/**
 * Base of the job tests: a fresh backend stand-in on the port of the app's base_url for each
 * test, sign-in through the app's own login screens, and waiting for replies on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestSupport {

    protected Context context;
    protected BackendServer server;

    private static FileChannel portLock;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.base_url)).getPort();
        // Test runs of several JVMs on one machine take turns at the port.
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "backend-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portLock.lock();
        // A connection the last test's server accepted as it stopped can outlive it: drop them all.
        Field client = ANRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).dispatcher().cancelAll();
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        server = BackendServer.start(port);
        // FileProvider keeps the folders it first resolved in a static cache; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        portLock.close();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (15 s at most). */
    protected void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies already on their way arrive. */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Sets up an activity started with the given intent (null: none) and waits for its first replies. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent.setClass(context, type));
        T activity = controller.setup().get();
        controllers.put(activity, controller);
        settle();
        return activity;
    }

    /** Pauses the screen and resumes it, as on coming back to it from a screen it started. */
    protected void comeBackTo(Activity activity) {
        controllers.get(activity).pause().resume();
        settle();
    }

    /** Pauses, stops and destroys the screen, as on leaving it. */
    protected void leave(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /** Lets the given real time pass, the main looper running, and fails if another thread died of an error meanwhile. */
    protected void pass(long millis) {
        Throwable[] died = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> died[0] = error);
        try {
            long end = System.currentTimeMillis() + millis;
            waitUntil(() -> System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        if (died[0] != null) {
            throw new AssertionError("a thread died", died[0]);
        }
    }

    /** The latest activity the app started not yet taken, as an intent, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in through LoginActivity and LoginVerificationActivity with the code the stand-in made. */
    protected Intent signIn(String mobile) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        Intent verification = waitForStart(LoginVerificationActivity.class);
        LoginVerificationActivity verify = open(LoginVerificationActivity.class, verification);
        ((EditText) verify.findViewById(R.id.et_otp)).setText(server.lastCode(mobile));
        // Started screens are taken newest first: drop those started earlier (e.g. a picker of a
        // screen before this sign-in), so the next one taken is the screen the code opens.
        while (nextStarted() != null) {
        }
        verify.findViewById(R.id.btn_verify).performClick();
        Intent main = waitForStartOfAny();
        ShadowDialog.reset();
        return main;
    }

    /** Waits until the app starts the given screen and returns its intent. */
    protected Intent waitForStart(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent waitForStartOfAny() {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    /** The text of the TextView with that id inside the view (0: the view itself). */
    protected static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id), 0);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id), 0);
    }

    /** The complaint titles the list shows, row by row. */
    protected static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), R.id.txt_comp_name));
        }
        return out;
    }

    protected static JSONObject complaintOf(Intent intent) throws Exception {
        return new JSONObject(intent.getStringExtra("complaintData"));
    }

    /** Taps the row of the picker dialog that shows the name. */
    protected void pick(Dialog dialog, String name) {
        ListView list = dialog.findViewById(R.id.lv_dialog_item);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.txt_title).equals(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Taps the attachment button, picks the gallery and hands back a small PNG as the picker does. */
    protected void attachPhoto(Activity host, View button) throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        button.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_attachment)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertNotEquals(0, picker.requestCode);
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /** Taps the delete icon of the edit screen's first photo, confirms, and waits until it is gone here and on the server. */
    protected void deleteFirstPhoto(RecyclerView strip, String complaintId) {
        int left = strip.getAdapter().getItemCount() - 1;
        waitUntil(() -> strip.getLayoutManager().findViewByPosition(0) != null
                && strip.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgv_delete).getVisibility() == View.VISIBLE);
        strip.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> complaint(complaintId).optJSONArray("image").length() == left && strip.getAdapter().getItemCount() == left);
    }

    /** The complaints the stand-in now holds, oldest first. */
    protected JSONArray complaints() {
        return server.data().optJSONArray("complaints");
    }

    protected JSONObject complaint(String id) {
        return row("complaints", "uniqid", id);
    }

    /** The user the stand-in now holds under that userId. */
    protected JSONObject user(String id) {
        return row("users", "userId", id);
    }

    private JSONObject row(String table, String key, String id) {
        JSONArray all = server.data().optJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString(key).equals(id)) return all.optJSONObject(i);
        }
        throw new AssertionError("no " + table + " row " + id);
    }

    /** The view of the activity's fragment with that tag. */
    protected static View fragmentView(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
