/*
 * Drives the admin's people screens end to end under Robolectric against the test backend in
 * server. Each test signs in and opens a screen through fromMenu. It then clicks views and polls
 * with waitUntil until rows, dialogs or started activities appear, because the app produces them
 * asynchronously. Assertions check both what the screen shows and what landed in server.data(). On
 * a list, the helpers are meant to be used in the order shown, then search, then tap: tap always
 * opens the first visible row, so search must first narrow the list to the wanted one. The seeded
 * departments, categories and six users are extended with putPerson and read back through last and
 * user.
 */
package com.brinodex.mymandirmyseva;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinodex.mymandirmyseva.activity.AddManagerActivity;
import com.brinodex.mymandirmyseva.activity.AddStaffActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.CategoryActivity;
import com.brinodex.mymandirmyseva.activity.CategoryListActivity;
import com.brinodex.mymandirmyseva.activity.DeparmentListActivity;
import com.brinodex.mymandirmyseva.activity.DepartmentActivity;
import com.brinodex.mymandirmyseva.activity.EditManagerActivity;
import com.brinodex.mymandirmyseva.activity.EditStaffActivity;
import com.brinodex.mymandirmyseva.activity.ManagerListActivity;
import com.brinodex.mymandirmyseva.activity.StaffListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J17-J20 as the seeded admin runs them from the drawer: departments, categories, managers and
 * staff lists, their searches (each search opens the row it shows), dialing, adding and editing.
 */
public class PeopleJobsTest extends BackendTestSupport {

    /**
     * Adds U9, a Kitchen (D2) manager, straight into the backend data before any screen loads, so
     * the Kitchen department later lists two managers and a search can narrow them to one.
     */
    @Test
    public void j17DepartmentsListSearchAddAndEditAManager() throws Exception {
        putPerson("U9", "manager", "departmentId", "D2", "Gopal");
        // Drawer position 4 opens the department grid, and its count label must agree with the two
        // seeded departments.
        DeparmentListActivity list = fromMenu(4, DeparmentListActivity.class);
        AbsListView grid = list.findViewById(R.id.gv_department);
        assertEquals(asList("Maintenance", "Kitchen"), shown(grid, R.id.txt_title, 2));
        assertEquals("2", text(list, R.id.txt_gv_length));

        // Adding through the dialog must append Garden as the third tile, close the dialog, raise
        // the count label from 2 to 3 and store Garden as the newest department in the backend.
        list.findViewById(R.id.img_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_add_department)).setText("Garden");
        add.findViewById(R.id.txt_add_department_dialog).performClick();
        assertEquals(asList("Maintenance", "Kitchen", "Garden"), shown(grid, R.id.txt_title, 3));
        assertFalse(add.isShowing());
        assertEquals("3", text(list, R.id.txt_gv_length));
        assertEquals("Garden", last("departments").getString("name"));

        // The search button is clicked before typing. The query "kit" must leave Kitchen as the
        // only tile, which is the precondition tap relies on.
        list.findViewById(R.id.btn_search).performClick();
        search(list, R.id.et_comp_search, "kit", grid);
        DepartmentActivity department = tap(grid, DepartmentActivity.class);
        assertEquals("Kitchen", text(department, R.id.txt_title));
        // Meera Joshi is a seeded Kitchen manager and Gopal Iyer is U9 from putPerson. Searching
        // "gop" then leaves Gopal alone in the list.
        ListView managers = department.findViewById(R.id.lv_manager);
        assertEquals(asList("Meera Joshi", "Gopal Iyer"), shown(managers, R.id.txt_name, 2));
        search(department, R.id.et_search, "gop", managers);

        // The edit form is prefilled from U9, with D2 shown by name as Kitchen. Its fields only
        // take input after img_edit is clicked.
        EditManagerActivity edit = tap(managers, EditManagerActivity.class);
        assertEquals("Gopal", text(edit, R.id.edt_first_name));
        assertEquals("Kitchen", text(edit, R.id.btn_select_department));
        edit.findViewById(R.id.img_edit).performClick();
        ((EditText) edit.findViewById(R.id.edt_address)).setText("Back Gate");
        edit.findViewById(R.id.img_save).performClick();
        // The backend record must hold the new address and still D2, so the save sends the
        // department that was left untouched.
        assertEquals(context.getString(R.string.msg_edit_manager), text(dialogWith(R.id.txt_msg), R.id.txt_msg));
        assertEquals("Back Gate", user("U9").getString("address"));
        assertEquals("D2", user("U9").getString("departmentId"));
    }

    @Test
    public void j18CategoriesListSearchAndEditAStaffMember() throws Exception {
        // Mirrors the department journey for categories. U9 is a Cooking (C3) staff member, drawer
        // position 3 opens the category grid, and that grid reuses the gv_department id.
        putPerson("U9", "staff", "categoryId", "C3", "Lata");
        CategoryListActivity list = fromMenu(3, CategoryListActivity.class);
        AbsListView grid = list.findViewById(R.id.gv_department);
        assertEquals(asList("Electrical", "Plumbing", "Cooking"), shown(grid, R.id.txt_title, 3));
        assertEquals("3", text(list, R.id.txt_gv_length));

        // "cook" must leave Cooking alone. Its staff list reuses the lv_manager id and shows the
        // seeded Nita Rao before Lata Iyer.
        list.findViewById(R.id.btn_search).performClick();
        search(list, R.id.et_comp_search, "cook", grid);
        CategoryActivity category = tap(grid, CategoryActivity.class);
        assertEquals("Cooking", text(category, R.id.txt_title));
        ListView staff = category.findViewById(R.id.lv_manager);
        assertEquals(asList("Nita Rao", "Lata Iyer"), shown(staff, R.id.txt_name, 2));
        search(category, R.id.et_search, "lat", staff);

        EditStaffActivity edit = tap(staff, EditStaffActivity.class);
        assertEquals("Lata", text(edit, R.id.edt_first_name));
        assertEquals("Cooking", text(edit, R.id.btn_select_category));
        // Only the mobile number changes, so categoryId C3 must survive the save unchanged.
        edit.findViewById(R.id.img_edit).performClick();
        ((EditText) edit.findViewById(R.id.edt_mobile)).setText("9000000019");
        edit.findViewById(R.id.img_save).performClick();
        assertEquals(context.getString(R.string.msg_edit_staff), text(dialogWith(R.id.txt_msg), R.id.txt_msg));
        assertEquals("9000000019", user("U9").getString("mobile"));
        assertEquals("C3", user("U9").getString("categoryId"));
    }

    @Test
    public void j19ManagersListDialAddSearchAndEdit() throws Exception {
        // Drawer position 5 lists the two seeded managers. Dialing row 1 must yield the second
        // manager's stored mobile number.
        ManagerListActivity list = fromMenu(5, ManagerListActivity.class);
        ListView rows = list.findViewById(R.id.lv_manager);
        assertEquals(asList("Ravi Shah", "Meera Joshi"), shown(rows, R.id.txt_name, 2));
        assertEquals("tel:9000000003", dial(rows, 1));

        // img_add starts AddManagerActivity. Picking Kitchen must store departmentId D2 and
        // rolename manager on the newest backend user.
        list.findViewById(R.id.img_add).performClick();
        AddManagerActivity add = open(AddManagerActivity.class, waitForStart(AddManagerActivity.class));
        fill(add, "Hari", "Nair", "hari@mandir.test", "9000000010", "North Gate");
        pick(add, R.id.btn_select_department, "Kitchen");
        add.findViewById(R.id.btn_manager).performClick();
        Dialog added = dialogWith(R.id.btn_view_more);
        assertEquals("Hari", last("users").getString("first_name"));
        assertEquals("D2", last("users").getString("departmentId"));
        assertEquals("manager", last("users").getString("rolename"));
        // btn_view_more in the success dialog leads back to the manager list, which then shows
        // Hari Nair as a third row.
        added.findViewById(R.id.btn_view_more).performClick();

        list = open(ManagerListActivity.class, waitForStart(ManagerListActivity.class));
        ListView again = list.findViewById(R.id.lv_manager);
        assertEquals(asList("Ravi Shah", "Meera Joshi", "Hari Nair"), shown(again, R.id.txt_name, 3));
        search(list, R.id.et_search, "meera", again);
        EditManagerActivity edit = tap(again, EditManagerActivity.class);
        assertEquals("Meera", text(edit, R.id.edt_first_name));
        edit.findViewById(R.id.img_edit).performClick();
        // Moving Meera (U3) to Maintenance must store D1 and leave her last name as it was.
        pick(edit, R.id.btn_select_department, "Maintenance");
        edit.findViewById(R.id.img_save).performClick();
        dialogWith(R.id.txt_msg);
        assertEquals("D1", user("U3").getString("departmentId"));
        assertEquals("Joshi", user("U3").getString("last_name"));
    }

    @Test
    public void j20StaffListDialAddSearchAndEdit() throws Exception {
        // Drawer position 6 lists the three seeded staff members, and row 1 dials the second one's
        // number.
        StaffListActivity list = fromMenu(6, StaffListActivity.class);
        ListView rows = list.findViewById(R.id.lv_staff);
        assertEquals(asList("Kiran Desai", "Sunil Mehta", "Nita Rao"), shown(rows, R.id.txt_name, 3));
        assertEquals("tel:9000000005", dial(rows, 1));

        list.findViewById(R.id.img_add).performClick();
        AddStaffActivity add = open(AddStaffActivity.class, waitForStart(AddStaffActivity.class));
        fill(add, "Om", "Pillai", "om@mandir.test", "9000000011", "Staff Quarters 4");
        // Picking Plumbing must store categoryId C2 and rolename staff on the newest backend user.
        pick(add, R.id.btn_select_category, "Plumbing");
        add.findViewById(R.id.btn_staff).performClick();
        Dialog added = dialogWith(R.id.btn_view_more);
        assertEquals("Om", last("users").getString("first_name"));
        assertEquals("C2", last("users").getString("categoryId"));
        assertEquals("staff", last("users").getString("rolename"));
        added.findViewById(R.id.btn_view_more).performClick();

        list = open(StaffListActivity.class, waitForStart(StaffListActivity.class));
        ListView again = list.findViewById(R.id.lv_staff);
        assertEquals(asList("Kiran Desai", "Sunil Mehta", "Nita Rao", "Om Pillai"), shown(again, R.id.txt_name, 4));
        search(list, R.id.et_search, "nita", again);
        EditStaffActivity edit = tap(again, EditStaffActivity.class);
        assertEquals("Nita", text(edit, R.id.edt_first_name));
        edit.findViewById(R.id.img_edit).performClick();
        // Moving Nita (U6) to Electrical must store C1 and keep her last name.
        pick(edit, R.id.btn_select_category, "Electrical");
        edit.findViewById(R.id.img_save).performClick();
        dialogWith(R.id.txt_msg);
        assertEquals("C1", user("U6").getString("categoryId"));
        assertEquals("Rao", user("U6").getString("last_name"));
    }

    /** J19, J20 (#24): a person's row recycled for one without photo, department or category shows none of the last one's. */
    @Test
    public void recycledPeopleRowsShowOnlyTheirOwnPhotoAndGroup() throws Exception {
        // U2 and U4 get a photo, while U3 and U5 lose their department and category.
        // recycledRowShowsSecondPerson waits for row 0's photo to load before rebinding that row
        // to person 1, so these edits must fall on the first two people of each list.
        user("U2").put("image", "cp1a.png");
        user("U3").remove("departmentId");
        user("U4").put("image", "cp1a.png");
        user("U5").remove("categoryId");
        recycledRowShowsSecondPerson(fromMenu(5, ManagerListActivity.class).findViewById(R.id.lv_manager));
        // The staff list is opened with a null intent, reusing the sign-in done by fromMenu.
        recycledRowShowsSecondPerson(open(StaffListActivity.class, null).findViewById(R.id.lv_staff));
    }

    /** The add forms send nothing while a required field is empty; a refused add shows the server's reason. */
    @Test
    public void addFormsHoldBackAnEmptyFieldAndShowARefusal() throws Exception {
        // Clicking the dialog's add with the name left empty must put an error on the name field
        // and leave the dialog as it is.
        DeparmentListActivity departments = fromMenu(4, DeparmentListActivity.class);
        departments.findViewById(R.id.img_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_add_department_dialog).performClick();
        assertEquals("Please enter department name", ((EditText) dialog.findViewById(R.id.edt_add_department)).getError().toString());

        // Leaving only the first name empty, with a department picked, isolates the first-name
        // check.
        AddManagerActivity manager = open(AddManagerActivity.class, new Intent());
        fill(manager, "", "Nair", "hari@mandir.test", "9000000010", "North Gate");
        pick(manager, R.id.btn_select_department, "Kitchen");
        manager.findViewById(R.id.btn_manager).performClick();
        assertEquals(context.getString(R.string.PleaseEnterFirstName), ((EditText) manager.findViewById(R.id.edt_first_name)).getError().toString());

        // With no category picked, the error lands on the category button, which is read as a
        // TextView.
        AddStaffActivity staff = open(AddStaffActivity.class, new Intent());
        fill(staff, "Om", "Pillai", "om@mandir.test", "9000000011", "Staff Quarters 4");
        staff.findViewById(R.id.btn_staff).performClick();
        assertEquals(context.getString(R.string.PleaseSelectCategory), ((TextView) staff.findViewById(R.id.btn_select_category)).getError().toString());
        // settle lets any stray post finish before counting. Still 2 departments and 6 users means
        // none of the three incomplete forms reached the server.
        settle();
        assertEquals(2, server.data().getJSONArray("departments").length());
        assertEquals(6, server.data().getJSONArray("users").length());

        // A mobile number already registered: the server refuses and its reason is shown.
        pick(staff, R.id.btn_select_category, "Plumbing");
        ((EditText) staff.findViewById(R.id.edt_mobile)).setText("9000000002");
        // The form is now complete and posts. waitUntil polls until the latest dialog is an
        // AlertDialog carrying the server's reason, and the typed fields must stay filled.
        staff.findViewById(R.id.btn_staff).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Mobile number is already registered", message.getText().toString());
        assertEquals("Om", text(staff, R.id.edt_first_name));
        assertEquals(6, server.data().getJSONArray("users").length());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as the admin, opens the drawer entry at position and the screen it starts. */
    private <T extends Activity> T fromMenu(int position, Class<T> screen) {
        // Signing in with the seeded admin's mobile must route to AdminMainActivity. A click with
        // a null view and an id equal to the position is enough for the drawer's item listener.
        Intent main = signIn("9000000001");
        assertEquals(AdminMainActivity.class.getName(), main.getComponent().getClassName());
        AdminMainActivity home = open(AdminMainActivity.class, main);
        ((ListView) home.findViewById(R.id.lv_nv_menu)).performItemClick(null, position, position);
        return open(screen, waitForStart(screen));
    }

    /**
     * Appends a user to the backend's users array with one group key, such as departmentId or
     * categoryId, and last name Iyer. It must run before the screen fetches its list, or the new
     * person will not appear.
     */
    private void putPerson(String id, String role, String key, String value, String firstName) throws Exception {
        server.data().getJSONArray("users").put(new JSONObject().put("userId", id).put("templeId", "T1")
                .put("rolename", role).put(key, value).put("first_name", firstName).put("last_name", "Iyer")
                .put("email", "iyer@mandir.test").put("mobile", "9000000099").put("address", "Lane 1")
                .put("image", "").put("createdAt", "2024-02-01 09:00:00"));
    }

    /** Binds the first person's row, once their photo shows, to the second person. */
    private void recycledRowShowsSecondPerson(ListView list) {
        // Needs at least two people. getView with a null convertView inflates a fresh row for
        // person 0.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(0, null, list);
        ImageView photo = row.findViewById(R.id.img_profile);
        // Waiting until the photo is no longer the ic_profile placeholder gives the row state
        // worth clearing. getView(1, row, list) then rebinds that same view for person 1.
        waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_profile);
        list.getAdapter().getView(1, row, list);
        // Person 1 has no group, so the group name must be empty, the group icon removed and the
        // photo back to the placeholder.
        assertEquals("", text(row, R.id.txt_dept_name));
        assertNull(((ImageView) row.findViewById(R.id.img_department)).getDrawable());
        assertEquals(R.drawable.ic_profile, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    private JSONObject last(String list) {
        // Newest record of a backend array. An empty array makes optJSONObject(-1) return null.
        JSONArray array = server.data().optJSONArray(list);
        return array.optJSONObject(array.length() - 1);
    }

    /** Waits for the app to show a dialog holding the view id. */
    private Dialog dialogWith(int id) {
        // All three checks are needed: until the expected dialog shows, the latest one may be an
        // older dialog, a dismissed one, or one without this view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of textId in each row on screen, once count rows show. */
    private List<String> shown(AbsListView list, int textId, int count) {
        // Waits for exactly count child views, then reads only the visible children, so all count
        // rows must fit on screen. For example, count 3 for the three categories.
        waitUntil(() -> list.getChildCount() == count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Types into the search box and waits until only one row, not the list's first, shows. */
    private void search(Activity activity, int box, String query, AbsListView list) {
        ((EditText) activity.findViewById(box)).setText(query);
        // Requiring both the adapter count and the visible child count to be 1 makes the first-row
        // pick in tap land on the match.
        waitUntil(() -> list.getCount() == 1 && list.getChildCount() == 1);
    }

    /** Taps the first row shown and opens the screen it starts. */
    private <T extends Activity> T tap(AbsListView list, Class<T> screen) {
        // Always clicks position 0, using that row's id, so callers narrow the list with search
        // first.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return open(screen, waitForStart(screen));
    }

    private String dial(ListView list, int row) {
        while (nextStarted() != null) ;
        list.getChildAt(row).findViewById(R.id.img_mobile).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertNull(dial.getComponent());
        return dial.getDataString();
    }

    /**
     * Fills the five text fields shared by the add and edit people forms, leaving the group picker
     * to pick.
     */
    private static void fill(Activity form, String first, String last, String email, String mobile, String address) {
        ((EditText) form.findViewById(R.id.edt_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.edt_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.edt_email)).setText(email);
        ((EditText) form.findViewById(R.id.edt_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.edt_address)).setText(address);
    }

    /** Opens the picker behind button and taps the row named name. */
    private void pick(Activity form, int button, String name) {
        // Clicks each visible row whose title equals name. If no such row is on screen nothing is
        // clicked, the picker stays open and assertFalse fails. After a match, the button shows
        // the chosen name.
        form.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = picker.findViewById(R.id.lv_dialog_item);
        waitUntil(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_title)).getText().toString().equals(name)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        assertFalse(picker.isShowing());
        assertEquals(name, text(form, button));
    }
}
