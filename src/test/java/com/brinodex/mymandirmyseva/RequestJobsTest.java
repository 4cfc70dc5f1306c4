/*
 * Exercises the admin's request screens end to end under Robolectric against the test backend in
 * server. Tests reach these screens in one of two ways. requestTab signs in, waits for the request
 * categories and switches to the request tab. detail opens the list, taps a row and waits for the
 * comment count. Tests then act on views and poll with waitUntil before checking both the screen
 * and server.data(). GlobalApplication.jsonArrayRequestCategory is static state shared across
 * screens, so tests null or restore it to steer the category picker. Backend request 0 is the one
 * at list position 1, which comments() and completesDispatchedRequest both rely on.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.mymandirmyseva.Global.GlobalApplication;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.activity.AdminAllRequestActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.AdminRequestDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import abhishekti7.unicorn.filepicker.UnicornFilePickerActivity;

/**
 * J22: the admin's requests — adding one from the main screen's request tab, the list, the detail
 * screen's comments (with and without a file), attachment downloads and completing a dispatched
 * request.
 */
public class RequestJobsTest extends BackendTestSupport {

    @Test
    public void addsRequestFromTabAndListsItAsNew() throws Exception {
        // Clearing the cached categories makes the main screen fetch them again. The picker must
        // then offer three, and row 1, Stationery, is stored as RC2.
        GlobalApplication.jsonArrayRequestCategory = null;
        AdminMainActivity main = requestTab();
        // The categories come from getRequestCategory, a call posted without any form parts.
        TextView category = main.findViewById(R.id.txt_select_category);
        category.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_item);
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertEquals("Stationery", category.getText().toString());
        fill(main, "Register books", "4", "Visitor registers for the gate.");
        // The form empties its title on success, which waitUntil uses as the signal, and the
        // category label resets. The new request is backend index 2, after the two seeded ones.
        // Its fields are joined with | so one assertion checks them all, including templeId T1 and
        // the admin's userId U1.
        main.findViewById(R.id.txt_add_request).performClick();
        EditText title = main.findViewById(R.id.edt_title);
        waitUntil(() -> title.length() == 0);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals(context.getString(R.string.msg_request_add), done.getText().toString());
        assertEquals(context.getString(R.string.select_category), category.getText().toString());
        JSONObject added = requests().getJSONObject(2);
        assertEquals("Register books|RC2|4|Visitor registers for the gate.|T1|U1", added.getString("title") + "|"
                + added.getString("categoryId") + "|" + added.getString("quantity") + "|" + added.getString("description")
                + "|" + added.getString("templeId") + "|" + added.getString("userId"));

        // The drawer's "All requests" entry opens the list, newest first.
        ((ListView) main.findViewById(R.id.lv_nv_menu)).performItemClick(null, 2, 2);
        // The added request heads the list as New with 0 comments, and the seeded dispatched one
        // moves down to row 2.
        ListView list = open(AdminAllRequestActivity.class, waitForStart(AdminAllRequestActivity.class)).findViewById(R.id.lv_recent_comp);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Register books|Stationery|4|New|0", row(list, 0));
        assertEquals("Diya wicks|Pooja Items|500|DISPATCHED|2", row(list, 2));
    }

    /** With no categories had yet the picker says so; leaving right after an add, the success animation's timer ends quietly. */
    @Test
    public void pickerWithoutCategoriesAndLeavingRightAfterAdding() throws Exception {
        AdminMainActivity main = requestTab();
        // requestTab already waited for the categories. They are saved and nulled here to reach
        // the picker's empty branch, then restored so row 0 can be picked.
        JSONArray categories = GlobalApplication.jsonArrayRequestCategory;
        GlobalApplication.jsonArrayRequestCategory = null;
        TextView category = main.findViewById(R.id.txt_select_category);
        category.performClick();
        assertEquals(context.getString(R.string.msg_dialog_category_not_found), text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        ShadowDialog.getLatestDialog().dismiss();
        GlobalApplication.jsonArrayRequestCategory = categories;
        category.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_item)).performItemClick(null, 0, 0);
        fill(main, "Flowers", "2", "Marigold garlands.");
        main.findViewById(R.id.txt_add_request).performClick();
        waitUntil(() -> text(main, R.id.edt_title).isEmpty());
        // leave, then pass(3500), runs the clock past the success animation's timer with the
        // activity gone. The test passes if nothing throws.
        leave(main);
        pass(3500);
    }

    @Test
    public void addRequestRefusesMissingFieldsAndZeroQuantity() throws Exception {
        // With every field empty, one click must flag all four fields at once.
        AdminMainActivity main = requestTab();
        View add = main.findViewById(R.id.txt_add_request);
        add.performClick();
        assertEquals(context.getString(R.string.PleaseEnterRequestTitle), ((EditText) main.findViewById(R.id.edt_title)).getError());
        assertEquals(context.getString(R.string.PleaseSelectCategory), ((TextView) main.findViewById(R.id.txt_select_category)).getError());
        assertEquals(context.getString(R.string.PleaseEnterQuantity), ((EditText) main.findViewById(R.id.edt_quantity)).getError());
        assertEquals(context.getString(R.string.PleaseEnterRequestDescription), ((EditText) main.findViewById(R.id.et_des)).getError());

        main.findViewById(R.id.txt_select_category).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_item)).performItemClick(null, 0, 0);
        assertNull(((TextView) main.findViewById(R.id.txt_select_category)).getError());
        // A zero quantity padded with spaces is refused just like an empty one. settle then
        // confirms the backend still holds only the 2 seeded requests.
        fill(main, "Flowers", " 0 ", "Marigold garlands.");
        add.performClick();
        assertEquals(context.getString(R.string.PleaseEnterQuantity), ((EditText) main.findViewById(R.id.edt_quantity)).getError());
        settle();
        assertEquals(2, requests().length());
    }

    @Test
    public void detailShowsThreadAndAddsCommentsWithAndWithoutFile() throws Exception {
        // Both storage permissions are granted up front, before the attach and file steps run.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("9000000001");
        AdminRequestDetailActivity detail = detail(1);
        assertEquals("Diya wicks|DISPATCHED|Pooja Items|500", text(detail, R.id.edt_title) + "|" + text(detail, R.id.txt_status)
                + "|" + text(detail, R.id.txt_select_category) + "|" + text(detail, R.id.edt_quantity));
        // The seeded request has two comments and one document. Each chat string joins the day
        // header, message and file name with |.
        assertEquals("Comments (2)|1", text(detail, R.id.txt_comment) + "|" + text(detail, R.id.txt_doc_count));
        RecyclerView thread = detail.findViewById(R.id.rv_comment);
        // Each comment sits under the header of its own day.
        assertEquals("2024-03-02|Please send them before Friday.|", chat(thread, 0));
        assertEquals("2024-03-04|Dispatched today by courier.|dispatch.png", chat(thread, 1));

        // With a file chosen in the picker.
        detail.findViewById(R.id.ll_comment_title).performClick();
        detail.findViewById(R.id.imgv_attach).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UnicornFilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        File bill = new File(context.getCacheDir(), "bill.txt");
        Files.write(bill.toPath(), "500 wicks".getBytes());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(bill.getPath());
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("filePaths", paths));
        assertEquals("bill.txt", docName(detail).getText().toString());
        send(detail, "Bill attached");
        // The count reaching 3 signals the post finished. The stored comment carries U1 and an
        // attachment path ending in bill.txt, the document count rises to 2, and the chosen-file
        // label hides.
        waitUntil(() -> text(detail, R.id.txt_comment).equals("Comments (3)"));
        JSONObject withFile = comments().getJSONObject(2);
        assertEquals("Bill attached|U1", withFile.getString("comment") + "|" + withFile.getString("userId"));
        assertTrue(withFile.getString("attachment").endsWith("bill.txt"));
        assertEquals("2", text(detail, R.id.txt_doc_count));
        assertEquals(View.GONE, docName(detail).getVisibility());

        // Nothing typed and the sent file gone: the screen refuses before asking the server.
        send(detail, "");
        // settle lets any stray post land. Then the refusal message must show and the backend must
        // still hold 3 comments.
        settle();
        assertEquals(context.getString(R.string.PleaseSelectFileOrAddComment), message(ShadowDialog.getLatestDialog()));
        assertEquals(3, comments().length());

        // Text only; both of today's comments come under one header.
        send(detail, "Received in full");
        // The stored attachment is an empty string. Row 3's string has no leading date because its
        // header view is hidden.
        waitUntil(() -> text(detail, R.id.txt_comment).equals("Comments (4)"));
        assertEquals("", comments().getJSONObject(3).getString("attachment"));
        assertEquals("Received in full|", chat(thread, 3));
    }

    @Test
    public void attachmentLinksDownloadIntoAppFolder() throws Exception {
        signIn("9000000001");
        AdminRequestDetailActivity detail = detail(1);
        // The target file is deleted first, so reading it back proves this download wrote it.
        File saved = new File(Utility.getAppFolder(context), "dispatch.png");
        saved.delete();
        // A row of the attachment panel downloads the file, then opens it.
        RecyclerView media = detail.findViewById(R.id.rv_document);
        View row = bind(media, 0);
        assertEquals("dispatch.png", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // Clicking ll_main downloads the file and then starts ACTION_VIEW. waitUntil keeps taking
        // started intents, kept in the one-element array the lambda can assign, until a view
        // intent comes. That intent must carry image/png and the app's provider authority.
        row.findViewById(R.id.ll_main).performClick();
        Intent[] view = new Intent[1];
        waitUntil(() -> (view[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("image/png|com.brinodex.mymandirmyseva.provider", view[0].getType() + "|" + view[0].getData().getAuthority());
        byte[] png = Files.readAllBytes(saved.toPath());
        // A PNG file begins with one signature byte followed by the letters PNG, so bytes 1 to 3
        // confirm an image body.
        assertEquals("PNG", new String(png, 1, 3));

        // The link in the comment thread downloads it again.
        saved.delete();
        // Comment row 1 carries the same file. Its ll_doc link saves it again, signalled by the
        // toast, and the size must match the first download.
        bind(detail.findViewById(R.id.rv_comment), 1).findViewById(R.id.ll_doc).performClick();
        waitUntil(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(png.length, saved.length());
    }

    @Test
    public void completesDispatchedRequest() throws Exception {
        signIn("9000000001");
        AdminRequestDetailActivity detail = detail(1);
        View complete = detail.findViewById(R.id.txt_complete);
        // Only this dispatched request shows txt_complete. After confirming, waitUntil waits for a
        // second AlertDialog distinct from the confirmation.
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.AreYouSureYouWantToCompleteThisRequest), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Request completed", message(done));
        // The backend appends status entries, so the last one must be Completed. Pressing OK then
        // finishes the detail screen.
        JSONArray status = requests().getJSONObject(0).getJSONArray("status");
        assertEquals("Completed", status.getJSONObject(status.length() - 1).getString("name"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);

        // Back on the list it reads Completed, and its detail no longer offers to complete.
        AdminRequestDetailActivity again = detail(1);
        assertEquals("Completed", text(again, R.id.txt_status));
        assertEquals(View.GONE, again.findViewById(R.id.txt_complete).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private AdminMainActivity requestTab() {
        // Waits for the categories the main screen fetches before switching to the request tab
        // through fl_history. settle lets the switch finish.
        AdminMainActivity main = open(AdminMainActivity.class, signIn("9000000001"));
        waitUntil(() -> GlobalApplication.jsonArrayRequestCategory != null);
        main.findViewById(R.id.fl_history).performClick();
        settle();
        return main;
    }

    private void fill(Activity a, String title, String quantity, String description) {
        ((EditText) a.findViewById(R.id.edt_title)).setText(title);
        ((EditText) a.findViewById(R.id.edt_quantity)).setText(quantity);
        ((EditText) a.findViewById(R.id.et_des)).setText(description);
    }

    /** Opens the request list and taps the given row (newest first). */
    private AdminRequestDetailActivity detail(int position) {
        // Opens the list with a null intent, waits for more than position rows and clicks that
        // position. It then waits until txt_comment shows a count in parentheses, the sign the
        // detail finished loading.
        ListView list = open(AdminAllRequestActivity.class, null).findViewById(R.id.lv_recent_comp);
        waitUntil(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        AdminRequestDetailActivity detail = open(AdminRequestDetailActivity.class, waitForStart(AdminRequestDetailActivity.class));
        waitUntil(() -> text(detail, R.id.txt_comment).contains("("));
        return detail;
    }

    /** The chosen file's name under the thread (the thread's rows hold views of the same id). */
    private static TextView docName(Activity a) {
        // Child index 1 is fixed by the layout, so reordering ll_bottom_comment's children breaks
        // this lookup.
        return (TextView) ((ViewGroup) a.findViewById(R.id.ll_bottom_comment)).getChildAt(1);
    }

    private void send(Activity a, String comment) {
        ((EditText) a.findViewById(R.id.edt_comment)).setText(comment);
        a.findViewById(R.id.imgv_send).performClick();
    }

    private String row(ListView list, int position) {
        // Inflates a fresh row with a null convertView, so positions off screen can be read too.
        // The five fields are joined with |.
        View v = list.getAdapter().getView(position, null, list);
        return text(v, R.id.txt_title) + "|" + text(v, R.id.txt_category) + "|" + text(v, R.id.txt_quantity)
                + "|" + text(v, R.id.txt_status) + "|" + text(v, R.id.txt_comment);
    }

    /** A thread row as shown: its day header (when shown), text and file name (when shown). */
    private String chat(RecyclerView thread, int position) {
        View v = bind(thread, position);
        // Header and file parts drop out when their views are not VISIBLE, so a row without either
        // reads as its text followed by a bare |.
        String header = v.findViewById(R.id.fl_header_date).getVisibility() == View.VISIBLE ? text(v, R.id.txt_day_date) + "|" : "";
        String doc = v.findViewById(R.id.ll_doc).getVisibility() == View.VISIBLE ? text(v, R.id.txt_doc_name) : "";
        return header + text(v, R.id.txt_msg) + "|" + doc;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView rv, int position) {
        // Creates and binds a holder outside the RecyclerView's own layout, so any position can be
        // read whether or not it is laid out. The unchecked cast lets the generic bindViewHolder
        // accept the holder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String message(Dialog dialog) {
        // Reads the platform's standard message view used by AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private JSONArray requests() {
        // optJSONArray returns null when the backend has no requests key.
        return server.data().optJSONArray("requests");
    }

    private JSONArray comments() {
        // Comments of backend request 0, the one detail(1) opens.
        return requests().optJSONObject(0).optJSONArray("comments");
    }
}
