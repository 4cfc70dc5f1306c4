/*
 * Shows one complaint to an admin and sends its assignment to a chosen staff member. The complaint
 * comes either as a JSON string extra "complaintData", parsed on the spot, or is fetched from the
 * server by the "complaintId" extra. Category and department lists are requested at start.
 * Choosing a category rebuilds the staff list from that category's "staffRecords", and choosing a
 * staff member stores its userId. The assign button validates the description and staff choice,
 * then posts the complaint, temple, staff and category ids with the description; success opens a
 * bottom dialog whose cancel routes back through onBackPressed.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AttachmentRVAdapter;
import com.brinodex.mymandirmyseva.adapter.CustomJSONDialogAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shared state is held in fields written by several callbacks: the id strings, the three IdModel
 * lists and the attachment list that the adapter displays.
 */
public class AdminAssignComplaintActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView rv_attachments;
    /**
     * The same list object is handed to AttachmentRVAdapter, so it is filled or cleared in place
     * and never replaced.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    AttachmentRVAdapter attachmentRVAdapter;
    Context context;
    TextView txt_category, txt_department, txt_manager, txt_staff, txt_date, txt_title, txt_assign_com, txt_com_add_by, txt_attachment_count, txt_attach_title;
    CustomJSONDialogAdapter dialogAdapter;
    ImageView btn_back;
    EditText edt_com_description;
    /**
     * Holds only the staff of the currently chosen category; setStaffList clears and refills it on
     * each category change.
     */
    ArrayList<IdModel> staffList = new ArrayList<>();
    ArrayList<IdModel> categoryList = new ArrayList<>();
    ArrayList<IdModel> departmentList = new ArrayList<>();
    APIServer apiServer;
    /**
     * The ids sent by assignComplaint; STAFF_ID stays null until a staff row is tapped in the
     * dialog.
     */
    String CATEGORY_ID, STAFF_ID, DEPARTMENT_ID, COMPLAINT_ID;
    /**
     * Tag strings for IdModel rows; CATEGORY is later overwritten with the complaint's category
     * name, so it is not used as a tag after that.
     */
    String CATEGORY = "category";
    String STAFF = "staff";
    String DEPARTMENT = "department";
    /**
     * Kept so onBackPressed can check which extra opened the screen.
     */
    Intent intent;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_assign_complaint);
        // Views must be bound before setData writes into them, and listeners are attached only
        // after the data is in place.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = AdminAssignComplaintActivity.this;
        Utility.statusBarColor(AdminAssignComplaintActivity.this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        rv_attachments = findViewById(R.id.rv_attachments);
        txt_category = findViewById(R.id.txt_category);
        txt_department = findViewById(R.id.txt_department);
        txt_manager = findViewById(R.id.txt_manager);
        txt_staff = findViewById(R.id.txt_staff);
        btn_back = findViewById(R.id.btn_back);
        txt_title = findViewById(R.id.txt_title);
        txt_date = findViewById(R.id.txt_date);
        edt_com_description = findViewById(R.id.edt_com_description);
        txt_assign_com = findViewById(R.id.txt_assign_com);
        txt_com_add_by = findViewById(R.id.txt_com_add_by);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        txt_attach_title = findViewById(R.id.txt_attach_title);
    }

    private void setData() {
        // Both list requests go out before the complaint is read, and their callbacks may run
        // after it; each callback matches against whatever category has been set by then.
        categoryList();
        departmentList();
        intent = getIntent();

        // A supplied "complaintData" string is parsed locally with no network call; otherwise the
        // details are fetched by "complaintId".
        if (intent.getStringExtra("complaintData") != null) {
            String complaintData = intent.getStringExtra("complaintData");
            try {
                JSONObject jsonObject = new JSONObject(complaintData);
                // A missing "category", "department", "manager" or "image" key throws
                // JSONException, which skips every field after it, while an empty array only skips
                // that block.
                if (jsonObject.getJSONArray("category").length() > 0) {
                    CATEGORY = jsonObject.getJSONArray("category").getJSONObject(0).getString("name");
                    CATEGORY_ID = jsonObject.getJSONArray("category").getJSONObject(0).getString("uniqid");
                    txt_category.setText(CATEGORY);
                }
                if (jsonObject.getJSONArray("department").length() > 0) {
                    txt_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if (jsonObject.getJSONArray("manager").length() > 0) {
                    txt_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                    txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                }
                // COMPLAINT_ID must be set here, or assignComplaint sends a null complaint id.
                COMPLAINT_ID = jsonObject.getString("uniqid");
                txt_title.setText(jsonObject.getString("title"));
                txt_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                edt_com_description.setText(jsonObject.getString("description"));
                // Puts the cursor after the loaded description so the admin can append to it.
                edt_com_description.setSelection(edt_com_description.getText().length());

                JSONArray jsonArray = jsonObject.getJSONArray("image");

                // Each entry of "image" is stored as its string form, one AttachmentModel per
                // entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString()));
                }

                if (attachmentsList.size() > 0) {
                    txt_attach_title.setVisibility(View.VISIBLE);

                    // Chooses the singular or plural label: 1 entry gives "1 " plus the attachment
                    // string, 3 give "3 " plus the attachments string.
                    if (attachmentsList.size() == 1) {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                    } else {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                    }
                } else {
                    // With no attachments the heading is hidden; the count text is left unchanged.
                    txt_attach_title.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only the fetch path checks connectivity; without a network the screen stays empty
            // apart from the error dialog.
            if (Utility.isNetworkAvailable(context)) {
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }
        // The adapter is attached after the branch, so the locally parsed path shows its
        // attachments as soon as the list is set.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        attachmentRVAdapter = new AttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);
    }

    private void setColor() {

    }

    private void setLitionar() {
        txt_department.setOnClickListener(this);
        txt_category.setOnClickListener(this);
        txt_manager.setOnClickListener(this);
        txt_staff.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        txt_assign_com.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The department label gets a listener but opens nothing; only staff and category open a
        // picker.
        if (v == txt_staff) {
            customDialog(context.getResources().getString(R.string.select_staff), txt_staff, staffList);
        } else if (v == txt_category) {
            customDialog(context.getResources().getString(R.string.select_category), txt_category, categoryList);
        } else if (v == txt_department) {
            // department is not selectable here
        } else if (v == txt_assign_com) {
            checkValidation();
        } else if (v == btn_back) {
            onBackPressed();
        }

    }

    /**
     * Builds a one-off picker over the given list; the tapped row's tag decides which id field and
     * label are updated, so one dialog serves all three lists.
     */
    public void customDialog(String title, TextView textView, ArrayList<IdModel> list) {

        final Dialog customDialog = new Dialog(context, R.style.category_dialog);
        customDialog.setContentView(R.layout.custom_dialog);

        TextView txt_title = customDialog.findViewById(R.id.txt_title);
        TextView text_msg = customDialog.findViewById(R.id.txt_msg);
        ListView listView = customDialog.findViewById(R.id.lv_dialog_item);

        txt_title.setText(title);
        dialogAdapter = new CustomJSONDialogAdapter(context, list);
        listView.setAdapter(dialogAdapter);
        customDialog.setCancelable(true);
        customDialog.show();

        // An empty list shows the staff-not-found message, whichever list was passed in.
        if (list.size() == 0) {
            text_msg.setText(context.getResources().getString(R.string.msg_dialog_staff_not_found));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clears any error left by checkValidation once a choice is made.
                    textView.setError(null);

                    if (list.get(position).getListName().equals(DEPARTMENT)) {
                        textView.setText(list.get(position).getJsonObject().getString("name"));
                        DEPARTMENT_ID = list.get(position).getJsonObject().getString("uniqid");

                    } else if (list.get(position).getListName().equals("category")) {
                        // Changing category resets the staff label to its prompt, so
                        // checkValidation rejects the assignment until a staff member from the new
                        // category is picked, even though STAFF_ID still holds the old value.
                        txt_staff.setText(context.getResources().getString(R.string.select_staff));
                        CATEGORY_ID = list.get(position).getJsonObject().getString("uniqid");
                        textView.setText(list.get(position).getJsonObject().getString("name"));
                        // Refills staffList with this category's staffRecords for the next staff
                        // picker.
                        setStaffList(list.get(position).getJsonObject());
                    } else if (list.get(position).getListName().equals(STAFF)) {
                        // Staff rows are keyed by "userId", not "uniqid" as the category and
                        // department rows are.
                        STAFF_ID = list.get(position).getJsonObject().getString("userId");
                        textView.setText(list.get(position).getJsonObject().getString("first_name") + " " + list.get(position).getJsonObject().getString("last_name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes after any tap, including one whose JSON read failed.
                customDialog.cancel();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // When opened by "complaintId", back returns to AdminMainActivity and finishes this
        // screen; otherwise it goes back and hides the keyboard.
        if (intent.getStringExtra("complaintId") != null) {
            Utility.gotoNext(context, AdminMainActivity.class);
            finish();
        } else {
            Utility.gotoBack(context);
            Utility.hideSoftKeyboard(edt_com_description, context);
        }
    }


    /**
     * Fills categoryList from the temple's categories and seeds the staff list for a category
     * already shown on screen.
     */
    private void categoryList() {
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // A non-success type or a failure leaves categoryList empty, so the category
                    // picker then shows only the not-found message.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryList.add(new IdModel(jsonArray.getJSONObject(i), "category"));
                            // Matches by the displayed name: if the complaint's category was set
                            // before this response, its staff are loaded here.
                            if (jsonArray.getJSONObject(i).getString("name").equals(txt_category.getText().toString())) {
                                setStaffList(jsonArray.getJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * Posts the assignment with the progress dialog shown until a response or failure arrives.
     */
    private void assignComplaint() {
        pd = Utility.showProgressDialog(context);

        apiServer.assignComplaint(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                // The progress dialog is dismissed before parsing, so the catch below dismisses it
                // a second time.
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        // A non-success response shows the server's own "message" text.
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, COMPLAINT_ID, MyPreference.getPreferenceValue(context, "templeId").toString(), STAFF_ID, edt_com_description.getText().toString(), CATEGORY_ID);

    }

    /**
     * Checks every rule before returning, so the description and staff errors can both be shown at
     * once.
     */
    private void checkValidation() {
        Boolean cancel = false;

        if (edt_com_description.getText().length() == 0) {
            edt_com_description.setError(context.getResources().getString(R.string.PleaseEnterDescription));
            cancel = true;
        }
        // Staff counts as unchosen while the label still reads the select-staff prompt, which
        // category changes restore.
        if (txt_staff.getText().equals(context.getResources().getString(R.string.select_staff))) {
            txt_staff.setError(context.getResources().getString(R.string.PleaseSelectStaff));
            cancel = true;
        }

        if (!cancel) {
            assignComplaint();
        }
    }

    /**
     * Shows the success dialog docked to the bottom at full width; cancelling it runs
     * onBackPressed.
     */
    public void setSuccessDialog() {
        final Dialog successDialog = new Dialog(context, R.style.success_dialog);
        successDialog.setContentView(R.layout.dialog_successful);
        successDialog.setCancelable(true);
        successDialog.show();

        TextView txt_msg = successDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_assign));
        final Rect displayRectangle = new Rect();
        Window window = successDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Gravity is changed on the window's own attributes and written back so the dialog sits at
        // the bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);
        final GifImageView img_gif = successDialog.findViewById(R.id.img_gif);
        final ImageView img_success = successDialog.findViewById(R.id.img_success);


        // swap the animation for the static success image after 3 seconds
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early and the static image is shown at once.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        th.start();

        successDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    /** Replaces the staff list with the given category's staffRecords. */
    private void setStaffList(JSONObject category) throws JSONException {
        JSONArray staffArray = category.getJSONArray("staffRecords");
        staffList.clear();
        for (int j = 0; j < staffArray.length(); j++) {
            staffList.add(new IdModel(staffArray.getJSONObject(j), STAFF));
        }
    }

    /**
     * Fetch path of setData: fills the same views from the response's "data" object and reloads
     * the attachments.
     */
    private void complaintDetails(String complaintId) {
        pd = Utility.showProgressDialog(context);
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                // Dismissed before parsing, so a non-success type simply leaves the screen empty
                // with no message.
                Utility.dismissProgressDialog(pd);

                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject.getJSONArray("category").length() > 0) {
                            CATEGORY = jsonObject.getJSONArray("category").getJSONObject(0).getString("name");
                            CATEGORY_ID = jsonObject.getJSONArray("category").getJSONObject(0).getString("uniqid");
                            txt_category.setText(CATEGORY);
                            // The category list may have come first: its staff are seeded here then.
                            for (IdModel category : categoryList) {
                                if (category.getJsonObject().getString("name").equals(CATEGORY)) {
                                    setStaffList(category.getJsonObject());
                                }
                            }
                        }
                        if (jsonObject.getJSONArray("department").length() > 0) {
                            txt_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                        }
                        if (jsonObject.getJSONArray("manager").length() > 0) {
                            txt_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                            txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                        }
                        COMPLAINT_ID = jsonObject.getString("uniqid");
                        txt_title.setText(jsonObject.getString("title"));
                        txt_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                        edt_com_description.setText(jsonObject.getString("description"));
                        edt_com_description.setSelection(edt_com_description.getText().length());

                        // Cleared first so a repeated response does not duplicate attachments.
                        attachmentsList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("image");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString()));
                        }

                        // The adapter shares attachmentsList, so it only needs to be told the
                        // contents changed.
                        attachmentRVAdapter.notifyDataSetChanged();

                        if (attachmentsList.size() > 0) {
                            txt_attach_title.setVisibility(View.VISIBLE);
                            if (attachmentsList.size() == 1) {
                                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                            } else {
                                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                            }
                        } else {
                            txt_attach_title.setVisibility(View.GONE);
                        }


                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), complaintId);
    }

    /**
     * Loads the temple's departments into departmentList, which no picker on this screen opens.
     */
    private void departmentList() {
        apiServer.departmentList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Cleared before the type check, so a non-success response leaves the list
                    // empty rather than stale.
                    departmentList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            departmentList.add(new IdModel(jsonArray.getJSONObject(i), DEPARTMENT));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }
}
