package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brinodex.mymandirmyseva.activity.AddEventActivity;
import com.brinodex.mymandirmyseva.activity.AdminViewEditEventActivity;
import com.brinodex.mymandirmyseva.activity.AdminViewEventListActivity;
import com.brinodex.mymandirmyseva.activity.ManagerStaffEventListActivity;
import com.brinodex.mymandirmyseva.activity.ManagerStaffViewEventActivity;
import com.brinodex.mymandirmyseva.activity.StaffMainActivity;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * J21 (admin: add, list, view and edit an event, download its file) and J29 (manager and staff:
 * the events one is on, view, download, opened by id) against the backend stand-in.
 */
public class EventJobsTest extends BackendTestSupport {

    @Before
    public void allowStorage() {
        // As from Android 13, the legacy storage permission is never granted.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders (Documents) lie inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void adminAddsAnEventWithAFileAndTheListShowsIt() throws Exception {
        // Signing in first leaves the session in place for the screens opened after it.
        signIn("9000000001");
        AddEventActivity add = open(AddEventActivity.class, new Intent());
        // Five days ahead, so the list row below must read 5 plus the days-remaining label.
        LocalDate day = LocalDate.now().plusDays(5);
        fillForm(add, "Deepotsav", day);
        pickFile(add, "plan.txt", "lamps at six");
        assertEquals("plan.txt", text(add, R.id.txtFileName));
        add.findViewById(R.id.txt_add_event).performClick();
        // The alert is tapped away inside confirm, after which the add screen is expected to close
        // itself.
        assertEquals("Event added", confirm());
        assertTrue(add.isFinishing());

        JSONObject event = lastEvent();
        assertEquals("Deepotsav", event.getString("title"));
        // The date picker's choice is stored without zero padding, as in 5-3-<year> for the fifth
        // of March.
        assertEquals(day.format(DateTimeFormatter.ofPattern("d-M-yyyy")), event.getString("date"));
        // The picker's 18:05 is stored in 12-hour form with padded fields and an AM/PM mark.
        assertEquals("06:05 PM", event.getString("time"));
        // Row 1 of the manager picker is sent as U3, and staff rows 0 and 2 as U4 and U6, in that
        // order.
        assertEquals("[\"U3\"]", event.getJSONArray("manager").toString());
        assertEquals("[\"U4\",\"U6\"]", event.getJSONArray("staff").toString());
        // The stored name keeps the picked file's name as its end, after an underscore and a
        // prefix.
        assertTrue(event.getString("media").endsWith("_plan.txt"));

        ListView list = open(AdminViewEventListActivity.class, new Intent()).findViewById(R.id.lv_recent_comp);
        // Two rows are the seeded event plus the new one, and the new one is expected first.
        waitUntil(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Deepotsav", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)), ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        // The day count and its label are separate views, joined here to compare as one string.
        assertEquals("5 " + context.getString(R.string.DaysRemaining),
                ((TextView) row.findViewById(R.id.txt_remaining)).getText().toString() + ((TextView) row.findViewById(R.id.txt_remaining_post)).getText());
    }

    @Test
    public void aFormWithNoTitleShowsItsErrorAndSendsNothing() throws Exception {
        signIn("9000000001");
        AddEventActivity add = open(AddEventActivity.class, new Intent());
        fillForm(add, "", LocalDate.now());
        add.findViewById(R.id.txt_add_event).performClick();
        settle();
        // Only the empty title is flagged; staff were picked by fillForm, so that field carries no
        // error.
        assertEquals(context.getString(R.string.PleaseEnterTitle), ((EditText) add.findViewById(R.id.edt_title)).getError().toString());
        assertNull(((TextView) add.findViewById(R.id.txt_staff)).getError());
        // One event means only the seeded row: the rejected form sent nothing.
        assertEquals(1, server.data().getJSONArray("events").length());
        assertFalse(add.isFinishing());
    }

    /** View the seeded event, its people, edit it without re-picking date or time, then with a new file; download and open that. */
    @Test
    public void adminViewsEditsAndDownloadsAnEvent() throws Exception {
        signIn("9000000001");
        JSONObject stored = lastEvent();
        // Next year's fifth of March keeps the event in the future whatever day the test runs.
        int year = LocalDate.now().getYear() + 1;
        String date = "5-3-" + year, time = stored.getString("time");
        stored.put("date", date);
        AdminViewEditEventActivity view = openFromAdminList();
        assertEquals("Ram Navami Aarti", text(view, R.id.edt_title));
        // The screen pads the stored 5-3-<year> to two-digit day and month.
        assertEquals("05-03-" + year, text(view, R.id.txt_date));
        assertEquals("06:30 PM", text(view, R.id.txt_time));
        assertEquals("1 " + context.getString(R.string.StaffSelected), text(view, R.id.txt_staff));
        // A dash stands where the event has no file.
        assertEquals("-", text(view, R.id.txtFileName));
        view.findViewById(R.id.txt_staff).performClick();
        Dialog people = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.staffs), ((TextView) people.findViewById(R.id.txtTitle)).getText().toString());
        ListView staff = people.findViewById(R.id.lv_attachment);
        assertEquals(1, staff.getCount());
        assertEquals("Kiran Desai", ((TextView) staff.getAdapter().getView(0, null, staff).findViewById(R.id.txt_name)).getText().toString());
        people.dismiss();

        // The first tap of the edit icon opens the form for changes; the second one sends it.
        view.findViewById(R.id.imgvEdit).performClick();
        ((EditText) view.findViewById(R.id.edt_title)).setText("Ram Navami Maha Aarti");
        view.findViewById(R.id.imgvEdit).performClick();
        assertEquals("Event updated", confirm());
        assertEquals("Ram Navami Maha Aarti", stored.getString("title"));
        // Date and time come back unchanged although the pickers were never used, so the screen
        // resends the values it loaded.
        assertEquals(date, stored.getString("date"));
        assertEquals(time, stored.getString("time"));
        assertEquals("[\"U2\"]", stored.getJSONArray("manager").toString());
        // Editing without choosing a file leaves the media name empty.
        assertEquals("", stored.getString("media"));

        // Reopening from the list makes the screen load the row as updated.
        view = openFromAdminList();
        view.findViewById(R.id.imgvEdit).performClick();
        pickFile(view, "route.txt", "enter by the east gate");
        view.findViewById(R.id.imgvEdit).performClick();
        assertEquals("Event updated", confirm());
        // A second edit, this time with a file, still keeps the stored date.
        assertEquals(date, stored.getString("date"));
        String media = stored.getString("media");
        assertTrue(media.endsWith("_route.txt"));

        view = openFromAdminList();
        assertEquals(media, text(view, R.id.txtFileName));
        // Where the download folder cannot be made (a link to nowhere stands in its place), the tap says so.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.temple_name));
        Files.createSymbolicLink(folder.toPath(), new File(context.getCacheDir(), "gone/gone").toPath());
        view.findViewById(R.id.txtFileName).performClick();
        assertEquals(context.getString(R.string.DownloadError), ShadowToast.getTextOfLatestToast());
        // With the link gone, the folder can be made and the second tap downloads the file.
        Files.delete(folder.toPath());
        view.findViewById(R.id.txtFileName).performClick();
        assertOpens(media, "enter by the east gate");
    }

    @Test
    public void managerAndStaffListTheirEventsAndTheManagerOpensTheFile() throws Exception {
        File file = new File(context.getCacheDir(), "menu.txt");
        Files.write(file.toPath(), "kheer and puri".getBytes(StandardCharsets.UTF_8));
        Map<String, String> managers = new HashMap<>(), staff = new HashMap<>();
        managers.put("manager[0]", "U2");
        staff.put("staff[0]", "U6");
        // Set from the callback; onFailure does nothing, so a failed add ends in waitUntil's
        // 15-second timeout.
        boolean[] added = new boolean[1];
        // Set up as the admin's add screen sends it: an event today with a file, manager Ravi and staff Nita.
        new APIServer(context).addEventWithMedia(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                added[0] = true;
            }

            @Override
            public void onFailure(String error) {
            }
        }, "Bhandara", LocalDate.now().format(DateTimeFormatter.ofPattern("d-M-yyyy")), "11:00 AM", "Kitchen", "Community meal.", "T1", "U1", managers, staff, file.getPath());
        waitUntil(() -> added[0]);

        signIn("9000000002");
        ManagerStaffEventListActivity events = open(ManagerStaffEventListActivity.class, new Intent());
        ListView list = events.findViewById(R.id.lv_recent_comp);
        // The Bhandara event plus the seeded one make two rows for manager U2.
        waitUntil(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bhandara", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // An event dated today shows the today label instead of a day count.
        assertEquals(context.getString(R.string.Today), ((TextView) row.findViewById(R.id.txt_remaining)).getText().toString());
        list.performItemClick(row, 0, 0);
        ManagerStaffViewEventActivity view = open(ManagerStaffViewEventActivity.class, waitForStart(ManagerStaffViewEventActivity.class));
        assertEquals("Bhandara", text(view, R.id.edt_title));
        assertEquals("11:00 AM", text(view, R.id.txt_time));
        TextView button = view.findViewById(R.id.txtSelectFile);
        assertEquals(context.getString(R.string.Download), button.getText().toString());
        button.performClick();
        // Once the download finishes, the same button reads View, and its next tap opens the file.
        waitUntil(() -> button.getText().toString().equals(context.getString(R.string.View)));
        button.performClick();
        // The last row is the Bhandara event added above, and its stored media name is the one
        // downloaded.
        assertOpens(lastEvent().getString("media"), "kheer and puri");

        // Staff Kiran (U4) is on the seeded event only; role "4" reads the staff lists.
        signIn("9000000004");
        ListView staffList = open(ManagerStaffEventListActivity.class, new Intent()).findViewById(R.id.lv_recent_comp);
        // One row only: staff U4 is not on the Bhandara event, which lists staff U6 alone.
        waitUntil(() -> staffList.getCount() == 1);
        assertEquals("Ram Navami Aarti", ((TextView) staffList.getAdapter().getView(0, null, staffList).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void staffOpensAnEventByIdAndBackGoesToTheirMainScreen() throws Exception {
        // Giving the seeded row a file name makes the attachment row visible with its name and
        // Download button.
        server.data().getJSONArray("events").getJSONObject(0).put("media", "rota.pdf");
        signIn("9000000006");
        // The event id travels under the extra named complaintId; with no list row given, the
        // screen loads the event itself.
        ManagerStaffViewEventActivity view = open(ManagerStaffViewEventActivity.class, new Intent().putExtra("complaintId", "E1"));
        waitUntil(() -> text(view, R.id.edt_title).equals("Ram Navami Aarti"));
        assertEquals("Main Hall", text(view, R.id.edt_location));
        assertEquals("06:30 PM", text(view, R.id.txt_time));
        assertEquals("rota.pdf " + context.getString(R.string.Download), text(view, R.id.txtFileName) + " " + text(view, R.id.txtSelectFile));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llAttachment).getVisibility());
        // The block listing staff and manager is hidden for this sign-in.
        assertEquals(View.GONE, view.findViewById(R.id.llStaffManager).getVisibility());
        view.findViewById(R.id.btn_back).performClick();
        // Back starts the staff main screen and closes this one.
        assertEquals(StaffMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    /**
     * Used only where the seeded event is the sole row, so position 0 is that event.
     */
    private AdminViewEditEventActivity openFromAdminList() throws Exception {
        ListView list = open(AdminViewEventListActivity.class, new Intent()).findViewById(R.id.lv_recent_comp);
        // Waiting for exactly one row makes sure the list has loaded before its first row is
        // tapped.
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return open(AdminViewEditEventActivity.class, waitForStart(AdminViewEditEventActivity.class));
    }

    /** Everything but the file: the title given, the day and 18:05 through the pickers, manager Meera, staff Kiran and Nita. */
    private void fillForm(Activity add, String title, LocalDate day) {
        ((EditText) add.findViewById(R.id.edt_title)).setText(title);
        ((EditText) add.findViewById(R.id.edt_location)).setText("Temple Courtyard");
        ((EditText) add.findViewById(R.id.edt_description)).setText("Lamps for the evening.");
        // The date field opens a DatePickerDialog, which is taken as the latest dialog.
        add.findViewById(R.id.txt_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so the month value is lowered by one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.txt_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // TimePickerDialog takes a 24-hour hour, so 18 means 6 PM.
        time.updateTime(18, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickPeople(add, R.id.txt_manager, 1);
        pickPeople(add, R.id.txt_staff, 0, 2);
        assertEquals("Meera Joshi", text(add, R.id.txt_manager));
        assertEquals("Kiran Desai, Nita Rao", text(add, R.id.txt_staff));
    }

    /**
     * Rows are positions in the picker's list; each is tapped in turn, and the whole choice is
     * applied only when OK is tapped.
     */
    private void pickPeople(Activity screen, int field, int... rows) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_dialog_item);
        // The picker fills its list from a server reply, so the wait stops rows being read before
        // they exist.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        for (int row : rows) {
            // The tap goes to the row's ll_main view, which handles selection inside the row.
            list.getAdapter().getView(row, null, list).findViewById(R.id.ll_main).performClick();
        }
        dialog.findViewById(R.id.imgv_ok).performClick();
    }

    /** Picks a new file of that name and text through the chooser the screen starts, as a phone's content Uri. */
    private void pickFile(Activity screen, String name, String content) throws Exception {
        File picked = new File(context.getCacheDir(), name);
        Files.write(picked.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Served by the app's own FileProvider: a content Uri read through a file descriptor.
        Uri file = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", picked);
        screen.findViewById(R.id.txtSelectFile).performClick();
        // The screen is expected to start a chooser; its result is then fed back as if the user
        // had picked the file.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The screen reads the name from the Uri on its own schedule, so the test waits until the
        // name is shown.
        waitUntil(() -> text(screen, R.id.txtFileName).equals(name));
    }

    /** Waits for the success alert, taps OK and returns its message. */
    private String confirm() {
        // Reset so that only an alert created after this point counts, not an earlier dialog still
        // on record.
        ShadowDialog.reset();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read from the platform's android.R.id.message view inside the alert.
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by OK, such as the screen finishing, run before the caller checks
        // it.
        settle();
        return message;
    }

    /** The file downloaded into the temple folder and the viewer the app then started for it. */
    private void assertOpens(String name, String content) throws Exception {
        Intent[] viewer = new Intent[1];
        // The download runs off the main thread, so this waits for the viewer intent the app
        // starts afterwards.
        waitUntil(() -> (viewer[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The viewer's Uri must end with the media name, matching the file written under the
        // temple folder.
        assertTrue(viewer[0].getData().toString().endsWith("/" + name));
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                context.getString(R.string.temple_name) + "/" + name);
        assertEquals(content, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // Opening a stream through the content resolver shows the viewer's Uri points to a
        // readable file.
        assertNotNull(context.getContentResolver().openInputStream(viewer[0].getData()));
    }

    /**
     * The last row is taken as the newest event; with no events the index would be -1 and
     * getJSONObject would throw.
     */
    private JSONObject lastEvent() throws Exception {
        JSONArray events = server.data().getJSONArray("events");
        return events.getJSONObject(events.length() - 1);
    }

}
