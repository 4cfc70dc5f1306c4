/*
 * Works the admin's complaint screens end to end under Robolectric: each test signs in with the
 * admin number, opens activities or fragments, taps their views and then checks both what the
 * screens show and what the backend's complaint data holds. Replies come back asynchronously, so
 * checks go through waitUntil and settle rather than reading views straight away. Tests set up
 * cases by editing the server's data directly through complaints(), complaint(id) and the users
 * array. The helpers at the end carry the shared steps: signing in, filling the complaint form,
 * reading a pager's three tab lists, waiting for the success dialog, picking from a dialog, and
 * openWithCategoriesLast, which reorders OkHttp's queued calls so one reply arrives last.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.common.ANRequest;
import com.brinodex.mymandirmyseva.activity.AddManagerActivity;
import com.brinodex.mymandirmyseva.activity.AddStaffActivity;
import com.brinodex.mymandirmyseva.activity.AdminAssignComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminComplainHistoryActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.AdminNewComplaintsActivity;
import com.brinodex.mymandirmyseva.activity.AdminNotificationActivity;
import com.brinodex.mymandirmyseva.activity.AdminProfileActivity;
import com.brinodex.mymandirmyseva.activity.AdminReassignComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminReopenComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminReviseComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminTaskActivity;
import com.brinodex.mymandirmyseva.activity.AdminViewComplaintActivity;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Jobs J11–J16: the seeded admin (9000000001) works the temple's complaints through the app's
 * screens against the backend stand-in.
 */
public class AdminComplaintJobsTest extends BackendTestSupport {

    /**
     * Mobile number the admin signs in with.
     */
    private static final String ADMIN = "9000000001";

    /** J11: the new-complaint badge and the three tabs come from the dashboard; tiles and top-bar buttons open their screens. */
    @Test
    public void homeShowsDashboardCountsTabsAndOpensScreens() throws Exception {
        AdminMainActivity main = signedIn();
        View home = fragmentView(main, "HomeFragment");
        GridView tiles = home.findViewById(R.id.gv_dashboard);
        // The adapter view is rebuilt on each poll, so the wait ends once the dashboard reply has
        // put "2" on the first tile.
        waitUntil(() -> "2".equals(text(tiles.getAdapter().getView(0, null, tiles), R.id.txt_total_count)));
        ListView[] tabs = tabs(home, R.id.vp_tab);
        // The third tab's two rows are waited for; the other two tabs are then read without a
        // further wait.
        waitUntil(() -> titles(tabs[2]).size() == 2);
        assertEquals(Arrays.asList("Water tank overflow", "Garden lamp not working"), titles(tabs[0]));
        assertEquals(Arrays.asList("Chimney fan noisy", "Tap leaking near washroom"), titles(tabs[1]));
        assertEquals(Arrays.asList("Gas stove burner blocked", "Hall light flickers"), titles(tabs[2]));
        // Position 1 of the pending tab is "Garden lamp not working", whose extras must carry CP5.
        tabs[0].performItemClick(null, 1, 1);
        assertEquals("CP5", complaintOf(waitForStart(AdminReassignComplaintActivity.class)).getString("uniqid"));

        // Tiles 0 to 3 in order must start these four screens; nextStarted takes the next started
        // intent each time.
        Class<?>[] screens = {AdminNewComplaintsActivity.class, AdminViewComplaintActivity.class, AddManagerActivity.class, AddStaffActivity.class};
        for (int i = 0; i < 4; i++) {
            tiles.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // buttons[i] must start opened[i], matched by index.
        int[] buttons = {R.id.btn_notification, R.id.btn_profile, R.id.btn_task};
        Class<?>[] opened = {AdminNotificationActivity.class, AdminProfileActivity.class, AdminTaskActivity.class};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** J11: once the server holds no complaint of a status, its home tab shows none either. */
    @Test
    public void homeTabsShowNoneOnceTheServerHoldsNone() throws Exception {
        AdminMainActivity main = signedIn();
        View home = fragmentView(main, "HomeFragment");
        ListView[] tabs = tabs(home, R.id.vp_tab);
        waitUntil(() -> titles(tabs[2]).size() == 2);
        // Every complaint is given status "1" on the server only; the app learns of it just by
        // loading the lists again.
        for (int i = 0; i < complaints().length(); i++) {
            complaints().getJSONObject(i).put("status", "1");
        }
        // Each tab is made current before its list is checked; tab 0, current at the start, comes
        // last so every setCurrentItem moves to a different page.
        for (int tab : new int[] {1, 2, 0}) {
            ((ViewPager) home.findViewById(R.id.vp_tab)).setCurrentItem(tab);
            waitUntil(() -> titles(tabs[tab]).isEmpty());
            // The empty-state image sits in the tab list's parent view, not in the list itself.
            assertEquals(View.VISIBLE, ((View) tabs[tab].getParent()).findViewById(R.id.img_no_item).getVisibility());
        }
    }

    /** J12: leaving right after adding, the success animation's timer and the home clock end quietly with their screens. */
    @Test
    public void leavingRightAfterAddingEndsTimerAndClock() throws Exception {
        AdminMainActivity main = signedIn();
        TextView clock = fragmentView(main, "HomeFragment").findViewById(R.id.txt_day);
        View form = complaintForm(main);
        // A marker text on the clock: if the clock's timer still ran after the screen was left, it
        // would overwrite "left" within the wait below.
        clock.setText("left");
        fill(main, form);
        form.findViewById(R.id.txt_add_comp).performClick();
        // The screen is left as soon as the success dialog shows, while its animation timer is
        // still pending.
        successMessage();
        leave(main);
        // 3.5 seconds are let pass so any timer still scheduled would fire before the check.
        pass(3500);
        assertEquals("left", clock.getText().toString());
    }

    /** J12: department, category, a staff member of that category and a photo; the complaint then shows in pending with that staff member. */
    @Test
    public void complaintAddedWithStaffAndPhotoShowsInPending() throws Exception {
        AdminMainActivity main = signedIn();
        View form = complaintForm(main);
        form.findViewById(R.id.txt_add_comp).performClick();
        // An empty submit must mark the title and staff fields and add nothing: the eight seeded
        // complaints stay eight.
        settle();
        assertNotNull(((EditText) form.findViewById(R.id.edt_complaint_name)).getError());
        assertNotNull(((TextView) form.findViewById(R.id.txt_select_staff)).getError());
        assertEquals(8, complaints().length());

        fill(main, form);
        form.findViewById(R.id.txt_add_comp).performClick();
        assertEquals(context.getString(R.string.msg_complaint_add), successMessage());
        // Index 8 is the ninth complaint, the one just appended.
        JSONObject added = complaints().getJSONObject(8);
        // ids joins the values with spaces: user U1, department D2, category C3, staff U6 and
        // status "2".
        assertEquals("Sink pipe blocked|The kitchen sink drains slowly.|U1 D2 C3 U6 2", added.getString("title") + "|"
                + added.getString("description") + "|" + ids(added, "userId", "departmentId", "categoryId", "staffId", "status"));
        assertEquals(1, added.getJSONArray("image").length());
        assertTrue(added.getJSONArray("image").getString(0).endsWith("photo.png"));
        // After success the staff field goes back to its prompt text.
        assertEquals(context.getString(R.string.select_staff), text(form, R.id.txt_select_staff));

        // Back on home, the pending tab grows from two rows to three with the new complaint first.
        main.findViewById(R.id.fl_home).performClick();
        settle();
        ListView pending = tabs(fragmentView(main, "HomeFragment"), R.id.vp_tab)[0];
        waitUntil(() -> titles(pending).size() == 3);
        View row = pending.getAdapter().getView(0, null, pending);
        assertEquals("Sink pipe blocked", text(row, R.id.txt_comp_name));
        assertEquals("Nita Rao", text(row, R.id.txt_com_staff));
    }

    /** J12 mend: a retry after an error reply uploads the photo once, the upload list being rebuilt at each submit. */
    @Test
    public void retryAfterAnErrorReplyUploadsThePhotoOnce() throws Exception {
        AdminMainActivity main = signedIn();
        View form = complaintForm(main);
        fill(main, form);
        // The sixth seeded user is the staff member picked by fill; made a manager, the server
        // refuses the complaint.
        JSONObject nita = server.data().getJSONArray("users").getJSONObject(5);
        nita.put("rolename", "manager");
        form.findViewById(R.id.txt_add_comp).performClick();
        // An error reply shows as an AlertDialog holding the server's message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Staff member not found", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0));

        // Restored, the second submit succeeds; a single stored image shows the photo was not sent
        // again from the first attempt.
        nita.put("rolename", "staff");
        form.findViewById(R.id.txt_add_comp).performClick();
        assertEquals(context.getString(R.string.msg_complaint_add), successMessage());
        assertEquals(1, complaints().getJSONObject(8).getJSONArray("image").length());
    }

    /** J13: new complaints, ten a page, searched by title; the one tapped is assigned a staff member and leaves "new". */
    @Test
    public void newComplaintFoundBySearchIsAssignedAndLeavesNew() throws Exception {
        // Nine copies of CP8 with ids N1 to N9; copying through toString leaves the seeded CP8
        // unchanged. With the two seeded new complaints that makes 11: ten on the first page, one
        // on the second.
        for (int i = 1; i <= 9; i++) {
            complaints().put(new JSONObject(complaint("CP8").toString()).put("uniqid", "N" + i).put("title", "Prasad counter " + i));
        }
        signIn(ADMIN);
        AdminNewComplaintsActivity screen = open(AdminNewComplaintsActivity.class, null);
        ListView rows = screen.findViewById(R.id.lv_comp_type);
        waitUntil(() -> rows.getAdapter().getCount() >= 10);
        // Selecting the last row reaches the list's end, after which the count must become 11 with
        // the second page's single row.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        waitUntil(() -> rows.getAdapter().getCount() == 11);
        assertEquals("Fan switch broken", titles(rows).get(10));
        // The search box is opened before typing; "fan" must leave only "Fan switch broken", so
        // the match ignores case.
        screen.findViewById(R.id.btn_search).performClick();
        ((EditText) screen.findViewById(R.id.et_comp_search)).setText("fan");
        waitUntil(() -> titles(rows).size() == 1);
        rows.performItemClick(null, 0, 0);
        Intent opened = waitForStart(AdminAssignComplaintActivity.class);
        assertEquals("CP7", complaintOf(opened).getString("uniqid"));

        AdminAssignComplaintActivity assign = open(AdminAssignComplaintActivity.class, opened);
        assertEquals("Electrical", text(assign, R.id.txt_category));
        assign.findViewById(R.id.txt_assign_com).performClick();
        settle();
        assertNotNull(((TextView) assign.findViewById(R.id.txt_staff)).getError());
        // The failed submit must leave the server's staffId empty.
        assertEquals("", complaint("CP7").getString("staffId"));
        tapAndPick(assign.findViewById(R.id.txt_staff), "Kiran Desai");
        ((EditText) assign.findViewById(R.id.edt_com_description)).setText("Replace the office fan switch.");
        assign.findViewById(R.id.txt_assign_com).performClick();
        assertEquals(context.getString(R.string.msg_complaint_assign), successMessage());
        // Staff U4, category C1, status "2" and the new description are stored together.
        assertEquals("U4 C1 2 Replace the office fan switch.", ids(complaint("CP7"), "staffId", "categoryId", "status", "description"));

        // A fresh list holds 10 again: the 11 less the assigned one.
        ListView again = open(AdminNewComplaintsActivity.class, null).findViewById(R.id.lv_comp_type);
        waitUntil(() -> again.getAdapter().getCount() == 10);
        assertFalse(titles(again).contains("Fan switch broken"));
    }

    /** J13 mend: opened by id (notification 101) with the category list answered last, the complaint's category goes with the assignment. */
    @Test
    public void assignOpenedByIdSendsTheComplaintsCategory() throws Exception {
        signIn(ADMIN);
        // Opened with only a complaint id, as from notification 101, and with the category list
        // answered after the complaint.
        AdminAssignComplaintActivity assign = openWithCategoriesLast(AdminAssignComplaintActivity.class, new Intent().putExtra("complaintId", "CP7"));
        assertEquals("Fan switch broken", text(assign, R.id.txt_title));
        tapAndPick(assign.findViewById(R.id.txt_staff), "Kiran Desai");
        assign.findViewById(R.id.txt_assign_com).performClick();
        assertEquals(context.getString(R.string.msg_complaint_assign), successMessage());
        // Category C1 must still be sent although the category list came in last.
        assertEquals("U4 C1 2", ids(complaint("CP7"), "staffId", "categoryId", "status"));
    }

    /**
     * J14: a search in each tab opens the row shown; a pending complaint is edited with a reason, two
     * photos deleted and one added, and shows its new title on return; progress and completed ones
     * open their revise and reopen screens.
     */
    @Test
    public void viewComplaintsSearchEditPendingAndOpenProgressAndCompleted() throws Exception {
        // CP5 is given three images so two can be deleted and one left.
        complaint("CP5").put("image", new JSONArray("[\"cp5a.png\", \"cp5b.png\", \"cp5c.png\"]"));
        signIn(ADMIN);
        AdminViewComplaintActivity screen = open(AdminViewComplaintActivity.class, null);
        // This screen's pager id is vp_tap, not the home screen's vp_tab.
        ListView[] tabs = tabs(screen.getWindow().getDecorView(), R.id.vp_tap);
        waitUntil(() -> titles(tabs[2]).size() == 2);
        screen.findViewById(R.id.btn_search).performClick();
        // Matched by index: query[i] typed in tab i must leave one row with id found[i], and
        // tapping it starts screens[i].
        String[] query = {"garden", "tap", "hall"}, found = {"CP5", "CP3", "CP1"};
        Class<?>[] screens = {AdminReassignComplaintActivity.class, AdminReviseComplaintActivity.class, AdminReopenComplaintActivity.class};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            ((EditText) screen.findViewById(R.id.et_comp_search)).setText(query[i]);
            ListView tab = tabs[i];
            waitUntil(() -> titles(tab).size() == 1);
            tab.performItemClick(null, 0, 0);
            opened[i] = waitForStart(screens[i]);
            assertEquals(found[i], complaintOf(opened[i]).getString("uniqid"));
        }
        AdminReviseComplaintActivity revise = open(AdminReviseComplaintActivity.class, opened[1]);
        // The revise screen's title, category, staff and attachment count are joined with "|" and
        // checked together.
        assertEquals("Tap leaking near washroom|Plumbing|Sunil Mehta|1 " + context.getString(R.string.attachment),
                text(revise, R.id.txt_title) + "|" + text(revise, R.id.btn_select_category) + "|"
                        + text(revise, R.id.btn_select_staff) + "|" + text(revise, R.id.txt_attachment_count));
        AdminReopenComplaintActivity reopen = open(AdminReopenComplaintActivity.class, opened[2]);
        assertEquals("Hall light flickers|03 Mar 2024", text(reopen, R.id.txt_title) + "|" + text(reopen, R.id.txt_complete_date));

        AdminReassignComplaintActivity edit = open(AdminReassignComplaintActivity.class, opened[0]);
        // A second edit screen, opened meanwhile for another complaint, keeps to its own.
        AdminReassignComplaintActivity other = open(AdminReassignComplaintActivity.class, new Intent().putExtra("complaintId", "CP6"));
        waitUntil(() -> !text(other, R.id.txt_title).isEmpty());
        assertEquals("The lamp went off again the next night.", text(edit, R.id.txt_reopen_reason));
        // The edit image turns on editing, which shows the attachment strip.
        edit.findViewById(R.id.img_edit).performClick();
        RecyclerView strip = edit.findViewById(R.id.rv_attachments);
        // The first photo deleted twice in a row: a, then b, which is first by then.
        deleteFirstPhoto(strip, "CP5");
        deleteFirstPhoto(strip, "CP5");
        assertEquals("[\"cp5c.png\"]", complaint("CP5").getJSONArray("image").toString());
        // The new photo is appended after cp5c.png, so after saving it is image 1 of 2.
        attachPhoto(edit, edit.findViewById(R.id.btn_attachment));
        tapAndPick(edit.findViewById(R.id.btn_select_category), "Plumbing");
        tapAndPick(edit.findViewById(R.id.btn_select_staff), "Sunil Mehta");
        ((EditText) edit.findViewById(R.id.edt_complaint_name)).setText("Garden gate lamp not working");
        ((EditText) edit.findViewById(R.id.edt_com_description)).setText("The gate lamp wiring is loose.");
        edit.findViewById(R.id.txt_reassign).performClick();
        // Without a reason the save is refused with an error on the reason field.
        settle();
        assertNotNull(((EditText) edit.findViewById(R.id.edt_reason)).getError());
        ((EditText) edit.findViewById(R.id.edt_reason)).setText("Wiring fault, not the bulb");
        edit.findViewById(R.id.txt_reassign).performClick();
        assertEquals(context.getString(R.string.msg_complaint_reassign), successMessage());
        JSONObject saved = complaint("CP5");
        // Department D1, category C2 and staff U5 with status "2" are stored with the new texts
        // and reason.
        assertEquals("Garden gate lamp not working|The gate lamp wiring is loose.|Wiring fault, not the bulb|D1 C2 U5 2",
                saved.getString("title") + "|" + saved.getString("description") + "|" + saved.getString("reason") + "|"
                        + ids(saved, "departmentId", "categoryId", "staffId", "status"));
        assertEquals(2, saved.getJSONArray("image").length());
        assertTrue(saved.getJSONArray("image").getString(1).endsWith("photo.png"));
        // Back on the list with the search still in its box: the row shows the saved title.
        ((EditText) screen.findViewById(R.id.et_comp_search)).setText("garden");
        // Resuming the list screen must reload it so the row filtered by "garden" shows the saved
        // title.
        comeBackTo(screen);
        waitUntil(() -> titles(tabs[0]).equals(Arrays.asList("Garden gate lamp not working")));
    }

    /** J15: the drawer's complaint history lists completed complaints; one is reopened with a note (none: an alert, nothing sent). */
    @Test
    public void historyComplaintReopenedWithNote() throws Exception {
        AdminMainActivity main = signedIn();
        ((ListView) main.findViewById(R.id.lv_nv_menu)).performItemClick(null, 8, 8);
        AdminComplainHistoryActivity history = open(AdminComplainHistoryActivity.class, waitForStart(AdminComplainHistoryActivity.class));
        ListView rows = history.findViewById(R.id.lv_recent_comp);
        waitUntil(() -> titles(rows).size() == 2);
        assertEquals(Arrays.asList("Gas stove burner blocked", "Hall light flickers"), titles(rows));
        // Row 1 of the history is "Hall light flickers", CP1.
        rows.performItemClick(null, 1, 1);
        AdminReopenComplaintActivity reopen = open(AdminReopenComplaintActivity.class, waitForStart(AdminReopenComplaintActivity.class));
        assertEquals("Hall light flickers", text(reopen, R.id.txt_title));

        // With no note the app shows an alert with the PleaseEnterNote text and sends nothing.
        reopen.findViewById(R.id.txt_reopen).performClick();
        assertEquals(context.getString(R.string.PleaseEnterNote), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0));
        ((EditText) reopen.findViewById(R.id.edt_note)).setText("It flickers again.");
        reopen.findViewById(R.id.txt_reopen).performClick();
        assertEquals(context.getString(R.string.msg_complaint_reopen), successMessage());
        // After reopening, status is "2" and completedDate is empty; the note is the first entry
        // of reopen.
        assertEquals("2|", ids(complaint("CP1"), "status") + "|" + complaint("CP1").getString("completedDate"));
        assertEquals("It flickers again.", complaint("CP1").getJSONArray("reopen").getJSONObject(0).getString("description"));
    }

    /** J12, J15 (#24): a list row recycled for another complaint shows its staff and none of the last one's department, category or completion. */
    @Test
    public void recycledComplaintRowsShowOnlyTheirOwnComplaint() throws Exception {
        // CP8 given a staff member so the recycled row must show the staff line.
        complaint("CP8").put("staffId", "U6");
        signIn(ADMIN);
        ListView rows = open(AdminNewComplaintsActivity.class, null).findViewById(R.id.lv_comp_type);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        ((ComplaintModel) rows.getAdapter().getItem(0)).getJsonObject().put("department", new JSONArray());
        View row = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_staff_name).getVisibility());
        // Expected: the staff name, an empty department and row 0's own category.
        assertEquals("Nita Rao||Cooking", text(row, R.id.txt_com_staff) + "|" + text(row, R.id.txt_dep_name) + "|" + text(row, R.id.txt_com_category));

        ListView history = open(AdminComplainHistoryActivity.class, null).findViewById(R.id.lv_recent_comp);
        waitUntil(() -> history.getAdapter().getCount() == 2);
        ComplaintModel hall = (ComplaintModel) history.getAdapter().getItem(1);
        // The history row loses department and category and is marked pending, then drawn into row
        // 0's view: name only, empty date and no date icon.
        hall.getJsonObject().put("department", new JSONArray()).put("category", new JSONArray());
        hall.setComplaintType("pending");
        row = history.getAdapter().getView(1, history.getAdapter().getView(0, null, history), history);
        assertEquals("Hall light flickers|||", text(row, R.id.txt_comp_name) + "|" + text(row, R.id.txt_dep_name) + "|"
                + text(row, R.id.txt_com_category) + "|" + text(row, R.id.txt_complete_date));
        assertNull(((ImageView) row.findViewById(R.id.img_comp_date)).getDrawable());
    }

    /** J16: the search tab lists complaints of any status whose title matches; a second search replaces the first; no match says so; an emptied field clears them. */
    @Test
    public void searchTabFindsComplaintsByTitle() throws Exception {
        AdminMainActivity main = signedIn();
        main.findViewById(R.id.fl_search).performClick();
        settle();
        View search = fragmentView(main, "SearchFragment");
        EditText query = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.lv_comp_type);
        // A search runs on tapping img_search; "lamp" matches one title.
        query.setText("lamp");
        search.findViewById(R.id.img_search).performClick();
        waitUntil(() -> !titles(results).isEmpty());
        assertEquals(Arrays.asList("Garden lamp not working"), titles(results));
        // "FAN" in capitals matches two titles, so the search ignores case; the second search
        // replaces the first's results.
        query.setText("FAN");
        search.findViewById(R.id.img_search).performClick();
        waitUntil(() -> titles(results).contains("Fan switch broken"));
        assertEquals(Arrays.asList("Fan switch broken", "Chimney fan noisy"), titles(results));
        query.setText("bell");
        search.findViewById(R.id.img_search).performClick();
        // No match shows msg_search_no with the empty-state image.
        waitUntil(() -> text(search, R.id.txt_msg).equals(context.getString(R.string.msg_search_no)));
        assertTrue(titles(results).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_no_item).getVisibility());
        // Emptying the field clears the results and brings back the prompt text without a tap.
        query.setText("");
        assertTrue(titles(results).isEmpty());
        assertEquals(context.getString(R.string.msg_search), text(search, R.id.txt_msg));
    }

    // ---------------------------------------------------------------- helpers

    private AdminMainActivity signedIn() {
        // The intent that sign-in starts must lead to AdminMainActivity for this number.
        Intent main = signIn(ADMIN);
        assertEquals(AdminMainActivity.class.getName(), main.getComponent().getClassName());
        return open(AdminMainActivity.class, main);
    }

    /**
     * Starts the screen with the server's answer to its category list coming in after its other
     * answers: the app's calls are let through one at a time behind a call the server holds, the
     * category list moved to the back of the queue.
     */
    private <T extends Activity> T openWithCategoriesLast(Class<T> type, Intent intent) throws Exception {
        // Private fields read by reflection: ANRequest's static OkHttp client, read with
        // get(null), and the Dispatcher's queue of waiting calls.
        Field client = ANRequest.class.getDeclaredField("client");
        Field ready = Dispatcher.class.getDeclaredField("readyAsyncCalls");
        client.setAccessible(true);
        ready.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // With one request allowed at a time, every call the screen makes waits in the queue
        // behind the held one.
        calls.setMaxRequests(1);
        try {
            T activity;
            synchronized (server) {
                // Held by the server until this block ends, it takes the one slot.
                new APIServer(context).getRequestCategory(new APIResponse() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
                activity = Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
                // Locked on the dispatcher, as its own methods are, so no call starts or ends
                // while the queue is reordered.
                synchronized (calls) {
                    Deque<Object> queue = (Deque<Object>) ready.get(calls);
                    int at = 0;
                    while (!calls.queuedCalls().get(at).request().url().encodedPath().endsWith("/categoryList")) at++;
                    Object categories = new ArrayList<>(queue).get(at);
                    queue.remove(categories);
                    queue.addLast(categories);
                }
            }
            // Leaving the block frees the held call, and the queue then runs in its new order
            // until every call is done.
            waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            settle();
            return activity;
        } finally {
            // 64 is OkHttp's default limit, restored even when the setup throws so later tests are
            // not held to one request.
            calls.setMaxRequests(64);
        }
    }

    private View complaintForm(AdminMainActivity main) {
        // Tapping the add tab shows the ComplaintFragment whose view is returned.
        main.findViewById(R.id.fl_add_comp).performClick();
        settle();
        return fragmentView(main, "ComplaintFragment");
    }

    /**
     * Fills every field the J12 tests check: title, description, Kitchen, Cooking, Nita Rao and
     * one photo.
     */
    private void fill(Activity host, View form) throws Exception {
        ((EditText) form.findViewById(R.id.edt_complaint_name)).setText("Sink pipe blocked");
        ((EditText) form.findViewById(R.id.et_des)).setText("The kitchen sink drains slowly.");
        tapAndPick(form.findViewById(R.id.txt_select_department), "Kitchen");
        tapAndPick(form.findViewById(R.id.txt_select_category), "Cooking");
        tapAndPick(form.findViewById(R.id.txt_select_staff), "Nita Rao");
        attachPhoto(host, form.findViewById(R.id.btn_attachment));
    }

    /** The complaint lists of a pager's three tabs (pending, progress, completed). */
    private ListView[] tabs(View parent, int pagerId) {
        FragmentPagerAdapter pager = (FragmentPagerAdapter) ((ViewPager) parent.findViewById(pagerId)).getAdapter();
        // Waits until the third tab's fragment has a view before the three lists are read.
        waitUntil(() -> pager.getItem(2).getView() != null);
        ListView[] tabs = new ListView[3];
        for (int i = 0; i < 3; i++) {
            Fragment tab = pager.getItem(i);
            tabs[i] = tab.getView().findViewById(R.id.lv_comp_type);
        }
        return tabs;
    }

    /** Waits for the success dialog the app shows on the server's reply and returns its message. */
    private String successMessage() {
        // Only a dialog holding img_success ends the wait, so an error dialog does not.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img_success) != null);
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg), 0);
    }

    /**
     * Joins the values with spaces; optString gives "" for a missing key, e.g. staffId U4 and
     * status 2 give "U4 2".
     */
    private static String ids(JSONObject row, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) out.add(row.optString(key));
        return String.join(" ", out);
    }

    /** Taps the field and then the row of its picker dialog that shows the name. */
    private void tapAndPick(View field, String name) {
        // The picker dialog is taken as the latest dialog shown after the tap.
        field.performClick();
        pick(ShadowDialog.getLatestDialog(), name);
    }
}
