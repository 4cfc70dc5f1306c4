/*
 * Drives the app's session screens under Robolectric against the backend server inherited from
 * BackendTestSupport. Each test signs a role in through the inherited signIn, opens screens with
 * open, and polls asynchronous work with waitUntil or settle. Results are read back from started
 * intents, posted notifications, shared preferences and the server's JSON data. The private
 * helpers build splash extras and pushes, deliver them to FirebaseMessageReceiver, and search
 * dialogs and view trees for what the app showed. The ANDROID_ID set before every test is the
 * device id that the logout test adds to the server's devices by hand.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.activity.AdminAssignComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.AdminNotificationActivity;
import com.brinodex.mymandirmyseva.activity.AdminReopenComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminReviseComplaintActivity;
import com.brinodex.mymandirmyseva.activity.LoginActivity;
import com.brinodex.mymandirmyseva.activity.LoginVerificationActivity;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintActivity;
import com.brinodex.mymandirmyseva.activity.ManagerNotificationActivity;
import com.brinodex.mymandirmyseva.activity.ManagerStaffViewEventActivity;
import com.brinodex.mymandirmyseva.activity.SettingsActivity;
import com.brinodex.mymandirmyseva.activity.SplashActivity;
import com.brinodex.mymandirmyseva.activity.StaffComplaintStatusUpdateActivity;
import com.brinodex.mymandirmyseva.activity.StaffMainActivity;
import com.brinodex.mymandirmyseva.activity.StaffNotificationActivity;
import com.brinodex.mymandirmyseva.activity.TermsAndConditionActivity;
import com.brinodex.mymandirmyseva.activity.ZoomImageActivity;
import com.brinodex.mymandirmyseva.model.NavigationMenuModel;
import com.brinodex.mymandirmyseva.service.FirebaseMessageReceiver;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Session jobs J1–J10 run as their users run them: start, sign in and out, push registration and
 * messages, language, terms, profiles, photo zoom and the notification screens.
 */
public class SessionJobsTest extends BackendTestSupport {

    /**
     * Mobile numbers of the three seeded users, one per role, kept in admin, manager, staff order.
     */
    private static final String ADMIN = "9000000001", MANAGER = "9000000002", STAFF = "9000000004";
    /**
     * The drawer, profile and notification tests index their own per-role arrays in parallel with
     * this order, so reordering it breaks them.
     */
    private static final String[] ROLES = {ADMIN, MANAGER, STAFF};

    // A device always has an ANDROID_ID (the deviceId of deviceInfo and logOut); Robolectric sets none.
    @Before
    public void deviceId() {
        // The value only has to stay fixed within a test, because the logout test adds its device
        // record under whatever Utility.getDeviceId returns.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    // J1: signed in, the splash opens the role's main screen; a notification's code opens its screen with its id.
    @Test
    public void splashOpensMainScreenOrTheScreenOfANotification() {
        // Signed out, a notification's code leads to the sign-in screen.
        assertEquals(LoginActivity.class.getName(), splash(code("101", "complaintId", "CP7")).getComponent().getClassName());
        // The call before this ran signed out, so its code was ignored; from here the same code
        // 101 with CP7 routes to the assign screen.
        signIn(ADMIN);
        assertEquals(AdminMainActivity.class.getName(), splash(null).getComponent().getClassName());
        // The splash hands the complaint id on, so the assign screen can load that complaint from
        // the server.
        Intent assign = splash(code("101", "complaintId", "CP7"));
        assertEquals(AdminAssignComplaintActivity.class.getName(), assign.getComponent().getClassName());
        Activity screen = open(AdminAssignComplaintActivity.class, assign);
        // The title arrives asynchronously from the server, so it is polled rather than asserted
        // once.
        waitUntil(() -> "Fan switch broken".equals(text(screen, R.id.txt_title)));
    }

    // J1: each role's codes; an admin code without a screen falls back to the main screen.
    @Test
    public void splashRoutesEachRolesNotificationCodes() {
        // Each later signIn changes the role, and the splash routes the same code differently for
        // each role.
        signIn(ADMIN);
        assertRoute(code("102", "complaintId", "CP5"), AdminReviseComplaintActivity.class, "CP5");
        assertRoute(code("103", "complaintId", "CP1"), AdminReopenComplaintActivity.class, "CP1");
        // For an admin, code 104 has no screen of its own, so the main screen opens and the
        // expected complaintId extra is null.
        assertRoute(code("104", "complaintId", "CP1"), AdminMainActivity.class, null);
        signIn(MANAGER);
        // The bundle carries eventId, yet assertRoute reads the complaintId extra and expects E1,
        // so the event screen receives the id under that key.
        assertRoute(code("105", "eventId", "E1"), ManagerStaffViewEventActivity.class, "E1");
        // The same code 104 that sent the admin to the main screen opens the manager's complaint
        // screen.
        assertRoute(code("104", "complaintId", "CP7"), ManagerComplaintActivity.class, "CP7");
        signIn(STAFF);
        // Staff share the manager's event screen for 105, but 106 opens the staff status update.
        assertRoute(code("105", "eventId", "E1"), ManagerStaffViewEventActivity.class, "E1");
        assertRoute(code("106", "complaintId", "CP5"), StaffComplaintStatusUpdateActivity.class, "CP5");
    }

    // J2: the code the stand-in made signs the staff member in; the profile is kept and shown.
    @Test
    public void signInWithTheCodeOpensTheRolesMainScreen() {
        // signIn returns the intent of the screen sign-in started, without opening it, so
        // preferences can be checked before the screen is built.
        Intent main = signIn(STAFF);
        assertEquals(StaffMainActivity.class.getName(), main.getComponent().getClassName());
        // isLogin is stored as a Boolean, so the comparison uses true and not a string.
        assertEquals(true, pref("isLogin"));
        assertEquals("U4", pref("userId"));
        assertEquals("C1", pref("categoryId"));
        // Opening the main screen shows the name the sign-in stored, not one passed in the intent.
        Activity screen = open(StaffMainActivity.class, main);
        assertEquals("Kiran Desai", text(screen, R.id.txt_user_name));
    }

    // J2: a short number is refused on the field, an unknown one and a wrong code show the server's message.
    @Test
    public void signInRefusesShortUnknownNumbersAndAWrongCode() {
        LoginActivity login = open(LoginActivity.class, null);
        EditText mobile = login.findViewById(R.id.et_mobile);
        // Nine digits are refused on the field itself, before any dialog is shown.
        mobile.setText("900000000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter a valid mobile", mobile.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // A ten-digit number missing from the seeded users reaches the server, and its refusal
        // text appears in a dialog.
        mobile.setText("9999999999");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "Mobile number is not registered".equals(dialogMessage()));
        mobile.setText(MANAGER);
        login.findViewById(R.id.btn_login).performClick();
        // The code entered next is whichever of two values differs from the one the server last
        // issued for this number, so it is wrong whatever code was generated.
        LoginVerificationActivity verify = open(LoginVerificationActivity.class, waitForStart(LoginVerificationActivity.class));
        ((EditText) verify.findViewById(R.id.et_otp)).setText(server.lastCode(MANAGER).equals("1000") ? "1001" : "1000");
        verify.findViewById(R.id.btn_verify).performClick();
        waitUntil(() -> "Invalid verification code".equals(dialogMessage()));
        // A refused code starts no screen and leaves isLogin unset.
        assertNull(nextStarted());
        assertNull(pref("isLogin"));
    }

    // J3: logout from each drawer tells the stand-in (the device is dropped), clears preferences, opens login.
    @Test
    public void signOutFromEachMainScreensDrawer() throws Exception {
        // Each pass signs a role in afresh, since the previous logout cleared the preferences.
        for (String mobile : ROLES) {
            Activity main = mainScreen(mobile);
            // The device record is added by hand under Utility.getDeviceId, so the devices array
            // emptying afterwards shows that logout sent this id and the server dropped it.
            server.data().getJSONArray("devices").put(new JSONObject().put("deviceId", Utility.getDeviceId(context)));
            // Logout asks for confirmation, and the positive button of the latest AlertDialog
            // confirms it.
            drawerItem(main, R.string.logout);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForStart(LoginActivity.class);
            assertTrue(main.isFinishing());
            assertEquals(0, server.data().getJSONArray("devices").length());
            // Every key in the UserInfo preferences file must be gone, not only isLogin.
            assertTrue(context.getSharedPreferences("UserInfo", 0).getAll().isEmpty());
        }
    }

    // J4: each main screen asks for the Firebase token; without Play services it fails and nothing is sent.
    @Test
    public void mainScreensStartDeviceRegistrationThatTheTokenFailureEnds() throws Exception {
        for (String mobile : ROLES) {
            Activity main = mainScreen(mobile);
            // Robolectric has no Play services, so the token task fetched here completes without
            // success, as the app's own request does.
            Task<InstanceIdResult> token = FirebaseInstanceId.getInstance().getInstanceId();
            waitUntil(token::isComplete);
            assertFalse(token.isSuccessful());
            // settle lets the app's failure callback run before checking that it left the screen
            // open, stored no FirebaseId and registered no device.
            settle();
            assertFalse(main.isFinishing());
            assertNull(pref("FirebaseId"));
            assertEquals(0, server.data().getJSONArray("devices").length());
        }
    }

    // J5: a push in the foreground shows a notification on the code's channel; its tap opens the complaint, also after a newer push.
    @Test
    public void pushMessageShowsANotificationWhoseTapOpensItsScreen() throws Exception {
        signIn(STAFF);
        // FCM hands messages to the service the manifest declares for its event.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Confirms the manifest routes the messaging event to FirebaseMessageReceiver, which the
        // test then drives directly through deliver.
        assertEquals(FirebaseMessageReceiver.class.getName(), context.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // The push carries a notification payload, so in the foreground the shown title is the
        // payload's "Title of 104" rather than the data title; for staff, 104 leads to the status
        // update screen.
        Notification shown = receive(push("104", "complaintId", "CP5", true));
        assertEquals("notification_channel", shown.getChannelId());
        assertEquals("Title of 104", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content PendingIntent starts its target activity, which waitForStart then
        // picks up.
        shown.contentIntent.send();
        Intent tapped = waitForStart(StaffComplaintStatusUpdateActivity.class);
        assertEquals("CP5", tapped.getStringExtra("complaintId"));
        Activity screen = open(StaffComplaintStatusUpdateActivity.class, tapped);
        waitUntil(() -> "Garden lamp not working".equals(text(screen, R.id.txt_title)));
        // With a newer push in the tray, the older still opens its own complaint.
        deliver(push("104", "complaintId", "CP7", true));
        assertTapOpens(shown, StaffComplaintStatusUpdateActivity.class, "CP5");
    }

    // J5: in the background the data payload's title is used, events too; unknown admin codes show nothing.
    @Test
    public void backgroundPushesUseTheirPayloadsAndRoles() throws Exception {
        // A process entry with service importance makes the app see itself in the background when
        // the push arrives.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Signed out, a push shows nothing.
        deliver(push("101", "complaintId", "CP7", false));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        signIn(ADMIN);
        // Without gcm.n keys the message has no notification payload, so the data field title
        // becomes the notification title.
        Notification assign = receive(push("101", "complaintId", "CP7", false));
        assertEquals("Data title 101", assign.extras.getString(Notification.EXTRA_TITLE));
        assertTapOpens(assign, AdminAssignComplaintActivity.class, "CP7");
        // Admin code 104 has no screen, so nothing is posted and the only notification is still
        // the one from the assign push.
        deliver(push("104", "complaintId", "CP7", false));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        signIn(MANAGER);
        // Event code 105 for a manager posts too, with the event id carried under complaintId on
        // tap.
        Notification event = receive(push("105", "eventId", "E1", false));
        assertEquals("Data title 105", event.extras.getString(Notification.EXTRA_TITLE));
        assertTapOpens(event, ManagerStaffViewEventActivity.class, "E1");
    }

    // J6: the switch changes the language visibly, and a later start keeps it.
    @Test
    public void settingsSwitchChangesTheLanguageAndKeepsIt() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        SwitchCompat language = settings.findViewById(R.id.switch_compat);
        // The switch label names the other language, so in English it reads Gujarati.
        assertEquals("Gujarati", language.getText().toString());
        language.performClick();
        settle();
        // Changing the language rebuilds the screen; getInstance must return the new instance, not
        // the one opened before.
        SettingsActivity rebuilt = SettingsActivity.getInstance();
        assertNotSame(settings, rebuilt);
        assertEquals("ગુજરાતી", ((SwitchCompat) rebuilt.findViewById(R.id.switch_compat)).getText().toString());
        // A new process starts with the device's language; the kept choice must set it again.
        setAppLocale(Locale.ENGLISH);
        SettingsActivity restarted = open(SettingsActivity.class, null);
        SwitchCompat kept = restarted.findViewById(R.id.switch_compat);
        // Being checked after a fresh open shows the choice was read back from the language
        // preference, not from the current locale.
        assertTrue(kept.isChecked());
        assertEquals("ગુજરાતી", kept.getText().toString());
        assertEquals("gujarati", pref("language"));
        // Switching back stores english and shows the English label again.
        kept.performClick();
        settle();
        assertEquals("english", pref("language"));
        assertEquals("Gujarati", ((SwitchCompat) SettingsActivity.getInstance().findViewById(R.id.switch_compat)).getText().toString());
    }

    // J7: each drawer opens the terms screen, which shows the terms and goes back.
    @Test
    public void termsOpenFromEachDrawer() {
        // Each pass opens the role's main screen, taps the terms entry, and expects the back
        // button to finish the terms screen.
        for (String mobile : ROLES) {
            drawerItem(mainScreen(mobile), R.string.terms);
            TermsAndConditionActivity terms = open(TermsAndConditionActivity.class, waitForStart(TermsAndConditionActivity.class));
            assertTrue(hasText(terms.getWindow().getDecorView(), context.getString(R.string.terms_text)));
            terms.findViewById(R.id.btn_back).performClick();
            assertTrue(terms.isFinishing());
        }
    }

    // J8: each role's profile shows the user; a picked photo is uploaded, its URL kept as "photo" and shown.
    @Test
    public void eachRolesProfileShowsTheUserAndChangesThePhoto() throws Exception {
        // Each row holds mobile, expected name, user id, and department or category; null marks
        // the admin, whose field is hidden.
        String[][] people = {{ADMIN, "Asha Patel", "U1", null}, {MANAGER, "Ravi Shah", "U2", "Maintenance"}, {STAFF, "Kiran Desai", "U4", "Electrical"}};
        for (String[] person : people) {
            drawerItem(mainScreen(person[0]), R.string.profile);
            Intent opened = nextStarted();
            // The profile screen differs by role, so its class is taken from the started intent's
            // component.
            Activity profile = open((Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened);
            assertEquals(person[1], text(profile, R.id.txt_name));
            assertEquals(person[0], text(profile, R.id.txt_mobile));
            // Staff show a category and the others a department, each in its own view.
            TextView group = profile.findViewById(person[0].equals(STAFF) ? R.id.txt_category : R.id.txt_department);
            assertEquals(person[3] == null ? View.GONE : View.VISIBLE, group.getVisibility());
            if (person[3] != null) assertEquals(person[3], group.getText().toString());

            // Storage and camera permissions are granted before the tap so the picker opens
            // without a request.
            shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            profile.findViewById(R.id.imgv_upload_pic).performClick();
            ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_attachment);
            // Item 0 of the attachment options is expected to start an activity for result,
            // captured next as the picker.
            options.performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
            // A real 30 by 20 JPEG is written so the app can decode and upload it; nanoTime gives
            // each pass a unique name, which the server's stored image name must end with.
            File photo = new File(context.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The picked file's Uri comes back as the picker's result, after which the save button
            // must appear.
            shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            View save = profile.findViewById(R.id.txt_save);
            assertEquals(View.VISIBLE, save.getVisibility());
            save.performClick();
            waitUntil(() -> save.getVisibility() == View.GONE);
            // The stored photo value must equal base_url plus "uploads/" plus the image name the
            // server recorded for this user.
            String url = (String) pref("photo");
            JSONObject user = user(person[2]);
            assertEquals(url, context.getString(R.string.base_url) + "uploads/" + user.getString("image"));
            assertTrue(user.getString("image").endsWith(photo.getName()));
            ImageView shown = profile.findViewById(R.id.cimgv_photo);
            // The loader's memory cache must hold a bitmap for the URL and the profile image must
            // show one of those bitmaps, so the new photo is the one displayed.
            waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty()
                    && shown.getDrawable() instanceof BitmapDrawable
                    && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        }
    }

    // J9: a complaint's photo opens the zoom screen at that photo, which pages through all of them.
    @Test
    public void zoomPagesThroughAComplaintsPhotos() {
        signIn(MANAGER);
        // CP6 is opened by id and expected to list two photos once loaded.
        ManagerComplaintActivity complaint = open(ManagerComplaintActivity.class, new Intent().putExtra("complaintId", "CP6"));
        RecyclerView photos = complaint.findViewById(R.id.rv_attachments);
        waitUntil(() -> photos.getChildCount() == 2);
        // Tapping the second photo must pass position 1 so the pager starts there.
        photos.getChildAt(1).findViewById(R.id.img_attachment).performClick();
        Intent zoom = waitForStart(ZoomImageActivity.class);
        assertEquals(1, zoom.getIntExtra("position", -1));
        ZoomImageActivity screen = open(ZoomImageActivity.class, zoom);
        ViewPager pager = screen.findViewById(R.id.view_pager_attachment);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String base = context.getString(R.string.base_url);
        // Both pages are loaded into the image loader's memory cache under base_url plus
        // "uploads/" plus the file name.
        for (String image : new String[]{"cp6a.png", "cp6b.png"}) {
            waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(base + "uploads/" + image, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        }
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    // J10: each home screen's bell opens its notification screen: the pushes received, newest first under today's heading.
    @Test
    public void notificationScreensShowThePushesReceived() {
        // Indexed in ROLES order: each role's notification screen and the two codes it receives,
        // first for CP5, then for CP7.
        Class<?>[] screens = {AdminNotificationActivity.class, ManagerNotificationActivity.class, StaffNotificationActivity.class};
        String[][] codes = {{"102", "103"}, {"104", "101"}, {"101", "104"}};
        // Two icon rows: the admin's, and one shared by manager and staff through Math.min(i, 1);
        // each row lists the icon of the newer push, then the older.
        int[][] icons = {{R.drawable.ic_complete_noti, R.drawable.ic_progress_noti}, {R.drawable.ic_pending_noti, R.drawable.ic_pending_noti}};
        // The group heading must contain today's date in this pattern and in the default locale.
        String today = new SimpleDateFormat("EEEE, dd MMM, yyyy", Locale.getDefault()).format(new Date());
        // Pushes from earlier passes stay on the device, so the rows found are 2, 4 and 6 for
        // admin, manager and staff.
        for (int i = 0; i < ROLES.length; i++) {
            Activity main = mainScreen(ROLES[i]);
            deliver(push(codes[i][0], "complaintId", "CP5", true));
            deliver(push(codes[i][1], "complaintId", "CP7", true));
            main.findViewById(R.id.btn_notification).performClick();
            Activity list = open((Class<? extends Activity>) screens[i], waitForStart(screens[i]));
            ExpandableListView groups = list.findViewById(R.id.lv_notification);
            ExpandableListAdapter adapter = groups.getExpandableListAdapter();
            assertEquals(1, adapter.getGroupCount());
            assertTrue(groups.isGroupExpanded(0));
            assertTrue(hasText(adapter.getGroupView(0, true, null, groups), today));
            // Sign-in alone keeps what the device received before, below the new ones.
            assertEquals(2 * (i + 1), adapter.getChildrenCount(0));
            // Row 0 is the newest push, codes[i][1], and row 1 is codes[i][0]; for the manager
            // that is 101 and then 104, both with the pending icon.
            for (int row = 0; row < 2; row++) {
                View shown = adapter.getChildView(0, row, false, null, groups);
                assertTrue(hasText(shown, "Title of " + codes[i][1 - row]) && hasText(shown, "Body"));
                assertEquals(icons[Math.min(i, 1)][row], shadowOf(((ImageView) shown.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private Activity mainScreen(String mobile) {
        // Opens whichever main screen sign-in led to, naming its class from the intent; an unknown
        // class fails the test as an assertion.
        Intent main = signIn(mobile);
        try {
            return open((Class<? extends Activity>) Class.forName(main.getComponent().getClassName()), main);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the drawer from the home screen's menu button and taps the entry with that title. */
    private void drawerItem(Activity main, int title) {
        main.findViewById(R.id.btn_navi_menu).performClick();
        ListView menu = main.findViewById(R.id.lv_nv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by their title string resource id, so the lookup works in either
            // language.
            if (((NavigationMenuModel) menu.getAdapter().getItem(i)).getBtn_title() == title) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // settle lets the screen or dialog started by the entry appear before the caller
                // looks for it.
                settle();
                return;
            }
        }
        // Reached only when no entry has that title.
        throw new AssertionError("no drawer entry " + context.getString(title));
    }

    /**
     * Builds the extras a notification carries: noticode plus the id under the given key,
     * complaintId or eventId.
     */
    private Bundle code(String noticode, String key, String id) {
        Bundle extras = new Bundle();
        extras.putString("noticode", noticode);
        extras.putString(key, id);
        return extras;
    }

    /** Starts the splash with these extras and returns the screen it opens. */
    private Intent splash(Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) intent.putExtras(extras);
        open(SplashActivity.class, intent);
        // A one-element array lets the lambda keep the intent; the splash starts its next screen
        // asynchronously, so nextStarted is polled until it returns one.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * The id is always read from the complaintId extra, also for event codes; null expects no such
     * extra.
     */
    private void assertRoute(Bundle extras, Class<?> screen, String id) {
        Intent opened = splash(extras);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("complaintId"));
    }

    /** A push as FCM hands it over: data fields, and a notification payload when asked. */
    private RemoteMessage push(String noticode, String key, String id, boolean notification) {
        Bundle bundle = code(noticode, key, id);
        bundle.putString("title", "Data title " + noticode);
        bundle.putString("message", "Data message");
        if (notification) {
            // gcm.n.e set to "1" marks the message as carrying a notification payload, whose title
            // and body come from the gcm.n keys.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Title of " + noticode);
            bundle.putString("gcm.n.body", "Body");
        }
        return new RemoteMessage(bundle);
    }

    /** Hands the push to the app's receiver and returns the notification it posted. */
    private Notification receive(RemoteMessage message) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Shown notifications are kept by their random id, in no order: only the new one may be left.
        nm.cancelAll();
        deliver(message);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        // Posting must also have created the notification_channel channel.
        assertNotNull(nm.getNotificationChannel("notification_channel"));
        return all.get(0);
    }

    /**
     * Each push goes to a newly created service, and onMessageReceived is called on it directly.
     */
    private void deliver(RemoteMessage message) {
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(message);
    }

    /**
     * Sends the tap and checks the id the started screen receives under complaintId.
     */
    private void assertTapOpens(Notification notification, Class<?> screen, String id) throws Exception {
        notification.contentIntent.send();
        assertEquals(id, waitForStart(screen).getStringExtra("complaintId"));
    }

    /**
     * Returns the value as stored, so callers compare with a Boolean or String, or with null when
     * the key is absent.
     */
    private Object pref(String key) {
        return MyPreference.getPreferenceValue(context, key);
    }

    /**
     * Reads the standard message view of the latest dialog, or null when there is no dialog or no
     * such view.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text contains the string.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the locale of the shared Resources configuration, so the next screen opened
     * starts from that language and must apply the kept choice itself.
     */
    private void setAppLocale(Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
