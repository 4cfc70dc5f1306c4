/*
 * Drives a manager's work on department complaints through the activities and fragments, checking
 * both what the screens show and the complaint records held by the server data. Each test signs in
 * with MANAGER, opens screens with open, clicks views, and then uses waitUntil or settle before
 * asserting, because screens fill in after their requests are answered. Some tests change records
 * through complaint or complaints before signing in, so the screens load the altered data. Others
 * read the records afterwards to see what a screen sent. The private helpers at the end sign in,
 * open the add-complaint fragment and fill its form with a fixed title, description and category.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinodex.mymandirmyseva.activity.AddEventActivity;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintActivity;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintEditActivity;
import com.brinodex.mymandirmyseva.activity.ManagerMainActivity;
import com.brinodex.mymandirmyseva.activity.ManagerProfileActivity;
import com.brinodex.mymandirmyseva.activity.ManagerViewComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.ManagerViewCompVPAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Jobs J24–J28: a manager of D1 Maintenance (9000000002) works the department's complaints
 * through the app's screens against the backend stand-in.
 */
public class ManagerJobsTest extends BackendTestSupport {

    /**
     * Phone number used by every test here to sign in; the filed complaint's userId U2 and
     * departmentId D1 checked below come from this account.
     */
    private static final String MANAGER = "9000000002";

    @Test
    public void homeShowsClockNewComplaintsOfTheDepartmentAndTiles() throws Exception {
        ManagerMainActivity main = signedIn();
        View home = fragmentView(main, "HomeFragment");
        // Only the weekday prefix of today's date is compared, so the check doesn't depend on the
        // time shown; waitUntil covers the label being filled after the view appears.
        waitUntil(() -> text(home, R.id.txt_day).startsWith(new SimpleDateFormat("EEEE, ").format(new Date())));
        ListView recent = home.findViewById(R.id.lv_recent_comp);
        // Of the eight stored complaints only one is expected here, so the recent list holds just
        // the department's new ones.
        assertEquals(Arrays.asList("Fan switch broken"), titles(recent));
        recent.performItemClick(null, 0, 0);
        // A recent row opens the edit screen rather than the read-only one, and the started intent
        // carries the complaint whose uniqid is CP7.
        assertEquals("CP7", complaintOf(waitForStart(ManagerComplaintEditActivity.class)).getString("uniqid"));

        GridView tiles = home.findViewById(R.id.gv_dashboard);
        Class<?>[] screens = {ManagerViewComplaintActivity.class, ManagerProfileActivity.class, AddEventActivity.class};
        // Tiles 1 to 3 each start an activity, checked against screens[i - 1]; for i = 2 the
        // expected class is ManagerProfileActivity. Tile 0 is tried after the loop because it
        // swaps a fragment in place.
        for (int i = 1; i <= 3; i++) {
            tiles.performItemClick(null, i, i);
            assertEquals(screens[i - 1].getName(), nextStarted().getComponent().getClassName());
        }
        tiles.performItemClick(null, 0, 0);
        settle();
        // settle lets the fragment transaction run, so the complaint fragment is visible and its
        // selected indicator shown.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ComplaintFragment").isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_add_comp_selected).getVisibility());
    }

    @Test
    public void complaintFiledWithCategoryAndPhotoShowsAsNew() throws Exception {
        ManagerMainActivity main = signedIn();
        View form = complaintForm(main);
        fill(form);
        attachPhoto(main, form.findViewById(R.id.btn_attachment));
        // One attachment in the strip shows the picked photo was added before the form is sent.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rv_attachments)).getAdapter().getItemCount());
        form.findViewById(R.id.txt_add_comp).performClick();
        // The form clears its title after a successful filing, so an empty title field signals
        // that the reply has been handled.
        waitUntil(() -> text(form, R.id.edt_complaint_name).isEmpty());

        // Eight complaints exist beforehand, so the filed one is appended at index 8.
        assertEquals(9, complaints().length());
        JSONObject added = complaints().getJSONObject(8);
        assertEquals("Bell rope frayed", added.getString("title"));
        assertEquals("The temple bell rope is fraying.", added.getString("description"));
        // Joined into one string so a single assertion checks owner U2, department D1, category C2
        // (the "Plumbing" choice made in fill) and status 1.
        assertEquals("U2 D1 C2 1", added.getString("userId") + " " + added.getString("departmentId") + " "
                + added.getString("categoryId") + " " + added.getString("status"));
        assertEquals(1, added.getJSONArray("image").length());
        // The uploaded photo is stored by a name ending in photo.png, the file attachPhoto
        // supplies.
        assertTrue(added.getJSONArray("image").getString(0).endsWith("photo.png"));
        assertEquals(context.getString(R.string.msg_complaint_add), text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg), 0));

        main.findViewById(R.id.fl_home).performClick();
        settle();
        View home = fragmentView(main, "HomeFragment");
        // Going back home reloads the recent list; waiting for two rows avoids reading the list
        // before the reload arrives, and the new complaint comes first.
        waitUntil(() -> titles(home.findViewById(R.id.lv_recent_comp)).size() == 2);
        assertEquals(Arrays.asList("Bell rope frayed", "Fan switch broken"), titles(home.findViewById(R.id.lv_recent_comp)));
    }

    /** J25: leaving right after filing, the success animation's timer and the home clock end quietly with the screen. */
    @Test
    public void leavingRightAfterFilingEndsTimerAndClock() throws Exception {
        ManagerMainActivity main = signedIn();
        // The clock view is kept before leaving so it can still be checked once the screen is
        // gone.
        TextView clock = fragmentView(main, "HomeFragment").findViewById(R.id.txt_day);
        View form = complaintForm(main);
        fill(form);
        form.findViewById(R.id.txt_add_comp).performClick();
        waitUntil(() -> text(form, R.id.edt_complaint_name).isEmpty());
        leave(main);
        // A marker text is put on the clock after leaving; pass(3500) advances time, and the
        // marker surviving shows no clock update or timer callback touched the view.
        clock.setText("left");
        pass(3500);
        assertEquals("left", clock.getText().toString());
    }

    /** J26, the tabs: each lists its status of the department; a search narrows them and a tap opens the row shown. */
    @Test
    public void tabsListTheDepartmentByStatusAndSearchOpensTheRowShown() throws Exception {
        signIn(MANAGER);
        ManagerViewComplaintActivity screen = open(ManagerViewComplaintActivity.class, null);
        // The pager's adapter gives direct access to the four tab fragments; index 0 holds the new
        // CP7 and index 3 the completed "Hall light flickers" seen later in the history.
        ManagerViewCompVPAdapter pager = (ManagerViewCompVPAdapter) ((ViewPager) screen.findViewById(R.id.vp_tap)).getAdapter();
        ListView[] tabs = new ListView[4];
        for (int i = 0; i < 4; i++) {
            // The fragments' views are read right after open, so they must already be created by
            // then.
            tabs[i] = pager.getItem(i).getView().findViewById(R.id.lv_comp_type);
        }
        assertEquals(Arrays.asList("Fan switch broken"), titles(tabs[0]));
        assertEquals(Arrays.asList("Water tank overflow", "Garden lamp not working"), titles(tabs[1]));
        assertEquals(Arrays.asList("Tap leaking near washroom"), titles(tabs[2]));
        assertEquals(Arrays.asList("Hall light flickers"), titles(tabs[3]));

        screen.findViewById(R.id.btn_search).performClick();
        ((EditText) screen.findViewById(R.id.et_comp_search)).setText("lamp");
        // The search filters every tab at once: with "lamp", tab 1 keeps only the garden lamp and
        // tab 0 empties, so the wait checks both.
        waitUntil(() -> titles(tabs[1]).size() == 1 && titles(tabs[0]).isEmpty());
        assertEquals(Arrays.asList("Garden lamp not working"), titles(tabs[1]));
        tabs[1].performItemClick(null, 0, 0);
        Intent opened = waitForStart(ManagerComplaintActivity.class);
        // Position 0 is the filtered row, CP5, not the row that stood first before filtering, CP6
        // "Water tank overflow".
        assertEquals("CP5", complaintOf(opened).getString("uniqid"));

        // The same intent opens the read-only screen, which shows the assigned staff and the
        // reason stored with the complaint.
        ManagerComplaintActivity view = open(ManagerComplaintActivity.class, opened);
        assertEquals("Garden lamp not working", text(view, R.id.txt_title));
        assertEquals(context.getString(R.string.pending), text(view, R.id.txt_comp_status));
        assertEquals("Kiran Desai", text(view, R.id.txt_staff));
        assertEquals("The lamp went off again the next night.", text(view, R.id.edt_reason));
    }

    /** J26, back on the tabs: the emptied lists are told at once, and a tab filled again hides its empty message. */
    @Test
    public void tabsReloadOnComingBackAndHideTheEmptyMessage() throws Exception {
        // Changing CP3 to status 2 before sign-in takes it out of the list at index 2, which then
        // shows its empty image; status 3 puts it back.
        complaint("CP3").put("status", "2");
        signIn(MANAGER);
        ManagerViewComplaintActivity screen = open(ManagerViewComplaintActivity.class, null);
        ManagerViewCompVPAdapter pager = (ManagerViewCompVPAdapter) ((ViewPager) screen.findViewById(R.id.vp_tap)).getAdapter();
        View progress = pager.getItem(2).getView();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.img_no_item).getVisibility());
        complaint("CP3").put("status", "3");
        // Inside the lock on server, the lists are checked right after resuming; the test relies
        // on the reload's reply not arriving until the lock is released, so all four are seen
        // emptied first.
        synchronized (server) {
            comeBackTo(screen);
            for (int i = 0; i < 4; i++) {
                assertEquals(0, ((ListView) pager.getItem(i).getView().findViewById(R.id.lv_comp_type)).getCount());
            }
        }
        // Once the reload refills the tab, its empty image is hidden and its message text cleared.
        waitUntil(() -> titles(progress.findViewById(R.id.lv_comp_type)).size() == 1);
        assertEquals(View.GONE, progress.findViewById(R.id.img_no_item).getVisibility());
        assertEquals("", text(progress, R.id.txt_msg));
    }

    /** J26, a new complaint: edited (title, description, category, reason), two photos deleted in a row and one added. */
    @Test
    public void newComplaintEditedWithReasonPhotoAddedAndTwoDeleted() throws Exception {
        // Three images are stored so that two can be deleted and one kept.
        complaint("CP7").put("image", new JSONArray("[\"cp7a.png\", \"cp7b.png\", \"cp7c.png\"]"));
        signIn(MANAGER);
        ManagerViewComplaintActivity screen = open(ManagerViewComplaintActivity.class, null);
        ManagerViewCompVPAdapter pager = (ManagerViewCompVPAdapter) ((ViewPager) screen.findViewById(R.id.vp_tap)).getAdapter();
        ((ListView) pager.getItem(0).getView().findViewById(R.id.lv_comp_type)).performItemClick(null, 0, 0);
        Intent opened = waitForStart(ManagerComplaintEditActivity.class);
        ManagerComplaintEditActivity edit = open(ManagerComplaintEditActivity.class, opened);
        // A second edit screen opened meanwhile keeps its own mode.
        open(ManagerComplaintEditActivity.class, opened);
        assertEquals("Fan switch broken", text(edit, R.id.edt_complaint_name));
        assertEquals(context.getString(R.string._new), text(edit, R.id.txt_comp_status));

        // img_edit puts the screen into edit mode; after saving, img_edit shows again, which is
        // what the wait further down watches for.
        edit.findViewById(R.id.img_edit).performClick();
        RecyclerView strip = edit.findViewById(R.id.rv_attachments);
        // The first photo deleted twice in a row: a, then b, which is first by then.
        deleteFirstPhoto(strip, "CP7");
        deleteFirstPhoto(strip, "CP7");
        // Only cp7c remains, so each delete reached the server and the second one removed b from
        // the updated first position.
        assertEquals("[\"cp7c.png\"]", complaint("CP7").getJSONArray("image").toString());

        attachPhoto(edit, edit.findViewById(R.id.btn_attachment));
        // The strip now holds the kept photo and the newly attached one.
        assertEquals(2, strip.getAdapter().getItemCount());
        edit.findViewById(R.id.txt_com_category).performClick();
        // pick chooses the dialog entry by its label; "Plumbing" is saved as categoryId C2.
        pick(ShadowDialog.getLatestDialog(), "Plumbing");
        ((EditText) edit.findViewById(R.id.edt_complaint_name)).setText("Office fan switch broken");
        ((EditText) edit.findViewById(R.id.edt_com_description)).setText("The office fan switch sparks.");
        ((EditText) edit.findViewById(R.id.edt_reason)).setText("Sparks seen today");
        edit.findViewById(R.id.img_save).performClick();
        waitUntil(() -> edit.findViewById(R.id.img_edit).getVisibility() == View.VISIBLE);

        JSONObject saved = complaint("CP7");
        assertEquals("Office fan switch broken", saved.getString("title"));
        assertEquals("The office fan switch sparks.", saved.getString("description"));
        assertEquals("Sparks seen today", saved.getString("reason"));
        // The status stays 1: editing changes the fields but not the state of a new complaint.
        assertEquals("C2 1", saved.getString("categoryId") + " " + saved.getString("status"));
        assertEquals(2, saved.getJSONArray("image").length());
        // The new photo is appended after the kept cp7c, so it sits at index 1.
        assertTrue(saved.getJSONArray("image").getString(1).endsWith("photo.png"));
        assertEquals(context.getString(R.string.msg_complaint_add), text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg), 0));
    }

    /** J26, opened by id (splash, notification): fetched from the server; back goes to the main screen. */
    @Test
    public void complaintOpenedByIdIsFetchedAndAnUnknownOneReported() throws Exception {
        signIn(MANAGER);
        // Only an id is passed, so the screen must fetch the record; the count of 2 attachments
        // comes from CP6's stored images.
        ManagerComplaintActivity view = open(ManagerComplaintActivity.class, new Intent().putExtra("complaintId", "CP6"));
        assertEquals("Water tank overflow", text(view, R.id.txt_title));
        assertEquals(context.getString(R.string.pending), text(view, R.id.txt_comp_status));
        assertEquals("2 " + context.getString(R.string.attachments), text(view, R.id.txt_attachment_count));
        view.onBackPressed();
        // nextStarted gives the next intent the app started, which must be the manager main
        // screen.
        assertEquals(ManagerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(view.isFinishing());

        // CP99 has no record, so the screen shows an AlertDialog with the server's message and
        // leaves the title blank.
        ManagerComplaintActivity unknown = open(ManagerComplaintActivity.class, new Intent().putExtra("complaintId", "CP99"));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Complaint not found", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0));
        assertEquals("", text(unknown, R.id.txt_title));
    }

    /** J25/J26: a form with a field missing marks it and sends nothing. */
    @Test
    public void formsWithAFieldMissingSendNothing() throws Exception {
        ManagerMainActivity main = signedIn();
        ((ListView) fragmentView(main, "HomeFragment").findViewById(R.id.lv_recent_comp)).performItemClick(null, 0, 0);
        // The edit intent is taken first so the edit screen can be opened later for the same
        // complaint.
        Intent editIntent = waitForStart(ManagerComplaintEditActivity.class);
        View form = complaintForm(main);
        ((EditText) form.findViewById(R.id.edt_complaint_name)).setText("Bell rope frayed");
        form.findViewById(R.id.txt_add_comp).performClick();
        settle();
        // Only the title was filled in, so its field carries no error while the description and
        // category each get one.
        assertEquals(null, ((EditText) form.findViewById(R.id.edt_complaint_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.et_des)).getError());
        assertNotNull(((TextView) form.findViewById(R.id.txt_select_category)).getError());

        ManagerComplaintEditActivity edit = open(ManagerComplaintEditActivity.class, editIntent);
        edit.findViewById(R.id.img_edit).performClick();
        ((EditText) edit.findViewById(R.id.edt_complaint_name)).setText("Office fan switch broken");
        edit.findViewById(R.id.img_save).performClick();
        settle();
        // Saving an edit with the reason left empty marks the reason field.
        assertNotNull(((EditText) edit.findViewById(R.id.edt_reason)).getError());
        // The count of eight and CP7's unchanged title show that neither incomplete form reached
        // the server.
        assertEquals(8, complaints().length());
        assertEquals("Fan switch broken", complaint("CP7").getString("title"));
    }

    /** J27: completed complaints of the department, ten a page, the next page on scrolling to the end. */
    @Test
    public void historyPagesCompletedComplaintsAndOpensOne() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Each copy keeps CP1's other fields and gets a new uniqid H1 to H11, so twelve
            // completed records match: the eleven copies and CP1 itself.
            complaints().put(new JSONObject(complaint("CP1").toString()).put("uniqid", "H" + i).put("title", "Done job " + i));
        }
        ManagerMainActivity main = signedIn();
        main.findViewById(R.id.fl_history).performClick();
        settle();
        ListView history = fragmentView(main, "HistoryFragment").findViewById(R.id.lv_recent_comp);
        // The first page gives ten rows; the check uses at least ten so it doesn't depend on when
        // the wait sees the list.
        waitUntil(() -> history.getAdapter().getCount() >= 10);
        // The last copy added comes first, and the original "Hall light flickers" ends last at
        // index 11.
        assertEquals("Done job 11", titles(history).get(0));
        // Selecting the last row scrolls the list to its end, which requests the next page and
        // takes the count from 10 to 12.
        history.setSelection(history.getAdapter().getCount() - 1);
        waitUntil(() -> history.getAdapter().getCount() == 12);
        assertEquals("Hall light flickers", titles(history).get(11));

        history.performItemClick(null, 11, 11);
        ManagerComplaintActivity view = open(ManagerComplaintActivity.class, waitForStart(ManagerComplaintActivity.class));
        assertEquals("Hall light flickers", text(view, R.id.txt_title));
        assertEquals(context.getString(R.string.completed), text(view, R.id.txt_comp_status));
        assertEquals(context.getString(R.string.complete_date), text(view, R.id.txt_com_date_title));
        // A completed complaint shows the complete-date title, and its date formatted as day,
        // short month and year.
        assertEquals("03 Mar 2024", text(view, R.id.txt_complete_date));

        // Back on the history, the emptied list is told before the reload's reply comes.
        synchronized (server) {
            // While the lock on server is held, the reload cannot be answered, so the list must
            // already be empty.
            comeBackTo(main);
            assertEquals(0, history.getCount());
        }
    }

    /** J28: complaints of the department whose title matches; a second search replaces the first's results. */
    @Test
    public void twoSearchesInARowShowOnlyTheSecondsResults() throws Exception {
        ManagerMainActivity main = signedIn();
        main.findViewById(R.id.fl_search).performClick();
        settle();
        View search = fragmentView(main, "SearchFragment");
        ListView results = search.findViewById(R.id.lv_comp_type);
        ((EditText) search.findViewById(R.id.et_search)).setText("fan");
        search.findViewById(R.id.img_search).performClick();
        waitUntil(() -> !titles(results).isEmpty());
        // "fan" matches only CP7's title among the department's complaints.
        assertEquals(Arrays.asList("Fan switch broken"), titles(results));

        ((EditText) search.findViewById(R.id.et_search)).setText("tap");
        search.findViewById(R.id.img_search).performClick();
        waitUntil(() -> titles(results).contains("Tap leaking near washroom"));
        // Waiting until the new row appears and then asserting the whole list shows the earlier
        // "Fan switch broken" was replaced, not kept alongside.
        assertEquals(Arrays.asList("Tap leaking near washroom"), titles(results));
    }

    // ---------------------------------------------------------------- helpers

    private ManagerMainActivity signedIn() {
        // signIn returns the intent the login started; for this account it must target
        // ManagerMainActivity, which is then opened with that same intent.
        Intent main = signIn(MANAGER);
        assertEquals(ManagerMainActivity.class.getName(), main.getComponent().getClassName());
        return open(ManagerMainActivity.class, main);
    }

    private View complaintForm(ManagerMainActivity main) {
        // Clicking the add tab and settling lets the fragment transaction finish before its view
        // is looked up by tag.
        main.findViewById(R.id.fl_add_comp).performClick();
        settle();
        return fragmentView(main, "ComplaintFragment");
    }

    private void fill(View form) {
        ((EditText) form.findViewById(R.id.edt_complaint_name)).setText("Bell rope frayed");
        ((EditText) form.findViewById(R.id.et_des)).setText("The temple bell rope is fraying.");
        // The category is chosen from the dialog the label opens, after the title and description
        // are set, giving the values the filing tests check.
        form.findViewById(R.id.txt_select_category).performClick();
        pick(ShadowDialog.getLatestDialog(), "Plumbing");
    }
}
