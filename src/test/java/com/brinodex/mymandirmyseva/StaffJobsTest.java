/*
 * Exercises the staff member's screens against the inherited backend server: dashboard counts, the
 * pending, in-progress and completed task lists with paging and search, the status update screen
 * and the history. Tests add complaints by cloning CP5 into the server's JSON with addComplaints,
 * sign in, open screens, and poll asynchronous results with waitUntil. The list helpers build row
 * views straight from each adapter to read or tap them. Status values are "2" pending, "3" in
 * progress and "4" completed, as the assertions on the server data show.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.activity.StaffComplaintStatusUpdateActivity;
import com.brinodex.mymandirmyseva.activity.StaffCompletedTaskActivity;
import com.brinodex.mymandirmyseva.activity.StaffMainActivity;
import com.brinodex.mymandirmyseva.activity.StaffPendingTaskActivity;
import com.brinodex.mymandirmyseva.activity.StaffProgressTaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Jobs J30–J33: staff member 9000000004 (U4, C1 Electrical), who holds CP5 pending and CP1
 * completed in the seed.
 */
public class StaffJobsTest extends BackendTestSupport {

    private static final String STAFF = "9000000004";

    @Test
    public void j30HomeCountsOpenTheTaskListsAndPendingRowOpensStatusUpdate() throws Exception {
        // Two extra in-progress complaints, so the dashboard should read 1 pending, 2 in progress
        // and 1 completed.
        addComplaints("3", 2);
        Intent main = signIn(STAFF);
        assertEquals(StaffMainActivity.class.getName(), main.getComponent().getClassName());
        StaffMainActivity home = open(StaffMainActivity.class, main);
        ListView counts = home.findViewById(R.id.lv_dashboard);
        // Counts arrive from the server, so the changed one is waited for before the others are
        // read.
        waitUntil(() -> count(counts, 1).equals("2"));
        assertEquals("1", count(counts, 0));
        assertEquals("1", count(counts, 2));
        Class<?>[] lists = {StaffPendingTaskActivity.class, StaffProgressTaskActivity.class, StaffCompletedTaskActivity.class};
        // Tapping dashboard row i must start the list screen at lists[i].
        for (int i = 0; i < 3; i++) {
            tap(counts, i);
            assertEquals(lists[i].getName(), nextStarted().getComponent().getClassName());
        }
        ListView pending = home.findViewById(R.id.lv_today_task);
        assertEquals(1, pending.getCount());
        assertEquals("Garden lamp not working", title(pending, 0));
        tap(pending, 0);
        Intent update = waitForStart(StaffComplaintStatusUpdateActivity.class);
        // The pending row passes the whole complaint as JSON in complaintData rather than an id.
        assertEquals("CP5", new JSONObject(update.getStringExtra("complaintData")).getString("uniqid"));

        // Left, the screen's clock stops with it.
        TextView clock = home.findViewById(R.id.txt_day);
        // After the screen is left its clock text is overwritten and time is passed; a clock still
        // running would have rewritten it.
        leave(home);
        clock.setText("left");
        pass(2500);
        assertEquals("left", clock.getText().toString());
    }

    /** Each list: pages of 10 from the offset shown, the server's count, and after a search the shown row opens. */
    @Test
    public void j31TaskListsPageShowTheCountAndOpenTheFilteredRow() throws Exception {
        signIn(STAFF);
        String[] statuses = {"2", "3", "4"};
        // Complaints the seed already holds for U4 in each status, making totals of 13, 12 and 13.
        int[] seeded = {1, 0, 1};
        Class<?>[] screens = {StaffPendingTaskActivity.class, StaffProgressTaskActivity.class, StaffCompletedTaskActivity.class};
        for (int s = 0; s < 3; s++) {
            addComplaints(statuses[s], 12);
            int total = 12 + seeded[s];
            Activity list = open(screens[s].asSubclass(Activity.class), new Intent());
            ListView rows = list.findViewById(R.id.lv_task);
            // The first page holds at least 10 rows; selecting the last row fetches further pages
            // until the count reaches the total.
            waitUntil(() -> rows.getCount() >= 10);
            assertEquals(String.valueOf(total), text(list, R.id.txt_length));
            rows.setSelection(rows.getCount() - 1);
            waitUntil(() -> rows.getCount() == total);
            settle();
            assertEquals(total, rows.getCount());
            // Newest first: row 0 is "Job 12" and row 11 is "Job 01".
            for (int i = 0; i < 12; i++) {
                assertEquals(String.format("Job %02d", 12 - i), title(rows, i));
            }
            list.findViewById(R.id.btn_search).performClick();
            ((EditText) list.findViewById(R.id.et_comp_search)).setText("job 07");
            // The lower-case "job 07" still finds "Job 07", and its row opens J<status>-7.
            waitUntil(() -> rows.getCount() == 1);
            tap(rows, 0);
            Intent update = waitForStart(StaffComplaintStatusUpdateActivity.class);
            assertEquals("J" + statuses[s] + "-7", new JSONObject(update.getStringExtra("complaintData")).getString("uniqid"));
        }
    }

    @Test
    public void j32StatusUpdateMovesPendingToProgressToCompletedAndTheListsFollow() throws Exception {
        // A controller is kept so the home screen can be paused and resumed, which reloads its
        // counts and pending list after each change.
        ActivityController<StaffMainActivity> home = Robolectric.buildActivity(StaffMainActivity.class, signIn(STAFF)).setup();
        ListView counts = home.get().findViewById(R.id.lv_dashboard);
        ListView pending = home.get().findViewById(R.id.lv_today_task);
        waitUntil(() -> pending.getCount() == 1);
        tap(pending, 0);
        StaffComplaintStatusUpdateActivity update = open(StaffComplaintStatusUpdateActivity.class, waitForStart(StaffComplaintStatusUpdateActivity.class));
        assertEquals("Pending", text(update, R.id.txt_comp_type));
        moveOn(update, "In Progress");
        // The server now holds status "3" for CP5.
        assertEquals("3", complaint("CP5").getString("status"));
        home.pause().resume();
        waitUntil(() -> pending.getCount() == 0 && count(counts, 1).equals("1"));
        assertEquals("0", count(counts, 0));

        StaffProgressTaskActivity progress = open(StaffProgressTaskActivity.class, new Intent());
        ListView rows = progress.findViewById(R.id.lv_task);
        waitUntil(() -> rows.getCount() == 1);
        tap(rows, 0);
        update = open(StaffComplaintStatusUpdateActivity.class, waitForStart(StaffComplaintStatusUpdateActivity.class));
        assertEquals("In Progress", text(update, R.id.txt_comp_type));
        moveOn(update, "Completed");
        // Completing sets a non-empty completedDate on the server, compared below with what the
        // screens show.
        String completed = complaint("CP5").getString("completedDate");
        assertEquals("4", complaint("CP5").getString("status"));
        assertNotEquals("", completed);
        home.pause().resume();
        waitUntil(() -> count(counts, 1).equals("0") && count(counts, 2).equals("2"));

        StaffCompletedTaskActivity done = open(StaffCompletedTaskActivity.class, new Intent());
        ListView doneRows = done.findViewById(R.id.lv_task);
        waitUntil(() -> doneRows.getCount() == 2);
        // Two completed rows, CP5 and the seeded one, with CP5 first.
        assertEquals("Garden lamp not working", title(doneRows, 0));
        assertEquals(completed, text(row(doneRows, 0), R.id.txt_complete_date));

        // As a notification opens it: by id, loaded from the server; back goes to the main screen.
        update = open(StaffComplaintStatusUpdateActivity.class, new Intent().putExtra("complaintId", "CP5"));
        // A final copy lets the lambda read this screen while update is reassigned.
        StaffComplaintStatusUpdateActivity byId = update;
        waitUntil(() -> text(byId, R.id.txt_title).equals("Garden lamp not working"));
        assertEquals("Completed", text(update, R.id.txt_comp_type));
        // This screen formats the date through Utility.getDateTripDisplay2, while the completed
        // list shows the raw value.
        assertEquals(Utility.getDateTripDisplay2(completed), text(update, R.id.txt_complete_date));
        // A completed complaint offers no submit.
        assertEquals(View.GONE, update.findViewById(R.id.txt_submit).getVisibility());
        // Opened by id, back starts the main screen as well as finishing.
        update.onBackPressed();
        assertEquals(StaffMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void statusUpdateNeedsAChoiceAndShowsTheServersRefusal() throws Exception {
        signIn(STAFF);
        StaffComplaintStatusUpdateActivity update = open(StaffComplaintStatusUpdateActivity.class, new Intent().putExtra("complaintId", "CP5"));
        waitUntil(() -> text(update, R.id.txt_title).equals("Garden lamp not working"));
        // Without a chosen status, submit sets an error on the status field and the server keeps
        // status "2".
        update.findViewById(R.id.txt_submit).performClick();
        settle();
        assertEquals("Please change complaint status", ((TextView) update.findViewById(R.id.txt_comp_status)).getError().toString());
        assertEquals("2", complaint("CP5").getString("status"));

        // The complaint is gone from the server by the time the choice is sent.
        JSONArray all = server.data().getJSONArray("complaints");
        // CP5 leaves the server data after the screen loaded it, so the submit reaches a server
        // without that complaint.
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("uniqid").equals("CP5")) all.remove(i);
        }
        choose(update, "In Progress");
        update.findViewById(R.id.txt_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Complaint not found", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0));
    }

    @Test
    public void j33HistoryPagesCompletedComplaintsWithDatesAndSearchFindsOwnComplaints() throws Exception {
        // 12 completed copies plus the seeded completed complaint make 13 history rows.
        addComplaints("4", 12);
        StaffMainActivity main = open(StaffMainActivity.class, signIn(STAFF));
        main.findViewById(R.id.fl_history).performClick();
        settle();
        ListView history = main.findViewById(R.id.lv_recent_comp);
        waitUntil(() -> history.getCount() >= 10);
        history.setSelection(history.getCount() - 1);
        waitUntil(() -> history.getCount() == 13);
        // Newest first, each row showing its own completedDate; the seeded complaint follows them.
        for (int i = 0; i < 12; i++) {
            assertEquals(String.format("Job %02d", 12 - i), title(history, i));
            assertEquals(String.format("2024-04-%02d 09:00:00", 12 - i), text(row(history, i), R.id.txt_complete_date));
        }
        assertEquals("Hall light flickers", title(history, 12));
        assertEquals("2024-03-03 16:00:00", text(row(history, 12), R.id.txt_complete_date));

        // "k" is in other staff members' titles too; only U4's two complaints come back.
        main.findViewById(R.id.fl_search).performClick();
        settle();
        ((EditText) main.findViewById(R.id.et_search)).setText("k");
        // Here the search is started by the icon tap.
        main.findViewById(R.id.img_search).performClick();
        ListView found = main.findViewById(R.id.lv_comp_type);
        waitUntil(() -> found.getCount() == 2);
        assertEquals("Garden lamp not working", title(found, 0));
        assertEquals("Hall light flickers", title(found, 1));
    }

    @Test
    public void progressListPagesAgainAfterAPageFailed() throws Exception {
        signIn(STAFF);
        addComplaints("3", 12);
        StaffProgressTaskActivity list = open(StaffProgressTaskActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.lv_task);
        waitUntil(() -> rows.getCount() == 10);
        // With the server stopped the next page fails and the count stays at 10.
        server.stop();
        rows.setSelection(9);
        settle();
        assertEquals(10, rows.getCount());
        // The new server on base_url's port lacks the added complaints, so they are added again.
        server = BackendServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        addComplaints("3", 12);
        // Scrolling away and back to row 9 must request the failed page again; the seed holds no
        // in-progress complaint, so the full list is 12.
        rows.setSelection(0);
        settle();
        rows.setSelection(9);
        waitUntil(() -> rows.getCount() == 12);
    }

    /** Adds n copies of CP5 for U4 with the given status, "Job 01".."Job NN" oldest first. */
    private void addComplaints(String status, int n) throws Exception {
        // Each copy is a deep copy of CP5 made through its JSON text, with its own uniqid, an
        // empty reopen list, and a completedDate only for status "4".
        JSONObject model = complaint("CP5");
        for (int i = 1; i <= n; i++) {
            server.data().getJSONArray("complaints").put(new JSONObject(model.toString()).put("uniqid", "J" + status + "-" + i)
                    .put("title", String.format("Job %02d", i)).put("status", status).put("reopen", new JSONArray())
                    .put("completedDate", status.equals("4") ? String.format("2024-04-%02d 09:00:00", i) : ""));
        }
    }

    /** Picks the one next status in the screen's dialog, submits, and waits for the success dialog. */
    private void moveOn(StaffComplaintStatusUpdateActivity update, String status) {
        choose(update, status);
        update.findViewById(R.id.txt_submit).performClick();
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView msg = dialog == null ? null : dialog.findViewById(R.id.txt_msg);
            return msg != null && msg.getText().toString().equals(context.getString(R.string.msg_complaint_status));
        });
    }

    /**
     * The dialog must offer exactly one option, the next status, and tapping it must show that
     * status in the field.
     */
    private void choose(StaffComplaintStatusUpdateActivity update, String status) {
        update.findViewById(R.id.txt_comp_status).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_item);
        assertEquals(1, options.getCount());
        tap(options, 0);
        assertEquals(status, text(update, R.id.txt_comp_status));
    }

    /** A dashboard count as shown; a "0" row shows no badge. */
    private static String count(ListView counts, int position) {
        TextView value = row(counts, position).findViewById(R.id.txt_value);
        // A hidden badge counts as "0".
        return value.getVisibility() == View.VISIBLE ? value.getText().toString() : "0";
    }

    /**
     * Builds a fresh row view from the adapter, so rows off screen can be read as well.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The row view built for the click is passed along with the position as id.
        list.performItemClick(row(list, position), position, position);
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.txt_comp_name);
    }

}
