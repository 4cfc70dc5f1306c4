/*
 * Builds the screen in onCreate, then fills it through setComplaint from whichever source the
 * intent gives; the "complaintData" extra wins when both extras are present. With only an id,
 * complaintDetails posts it with the stored templeId, and a "success" reply passes its "data"
 * object to the same setComplaint, so both paths share one rendering. setComplaint sets
 * COMPLAINT_TYPE and then calls setComplaintType, which reads it. The intent kept in setData is
 * read again by onBackPressed to choose where back leads.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AttachmentRVAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of one complaint for a manager, on the layout of ManagerComplaintEditActivity.
 * The complaint comes as a JSON string in the "complaintData" extra, or is fetched by the
 * "complaintId" extra.
 */
public class ManagerComplaintActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    Intent intent;
    APIServer apiServer;
    ProgressDialog pd;
    /**
     * The complaint's "status" text, null until setComplaint runs.
     */
    String COMPLAINT_TYPE;

    ImageView btn_back;
    TextView txt_title, txt_assign_date, txt_date_type, txt_complete_date, txt_com_date_title, txt_com_category,
            txt_com_department, txt_manager, txt_staff, txt_title_staff, txt_comp_status, txt_reason_title,
            txt_attach_title, txt_attachment_count;
    EditText edt_com_description, edt_reason;
    /**
     * view is the divider hidden along with the staff row; view2 is the divider shown along with
     * the reopen reason.
     */
    View view, view2;
    RecyclerView rv_attachments;

    /**
     * Owned by this screen and handed to the adapter by reference, so setComplaint refills this
     * same list in place rather than replacing it.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    AttachmentRVAdapter attachmentRVAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        btn_back = findViewById(R.id.btn_back);
        txt_title = findViewById(R.id.txt_title);
        txt_assign_date = findViewById(R.id.txt_assign_date);
        txt_date_type = findViewById(R.id.txt_date_type);
        txt_complete_date = findViewById(R.id.txt_complete_date);
        txt_com_date_title = findViewById(R.id.txt_com_date_title);
        txt_com_category = findViewById(R.id.txt_com_category);
        txt_com_department = findViewById(R.id.txt_com_department);
        txt_manager = findViewById(R.id.txt_manager);
        txt_staff = findViewById(R.id.txt_staff);
        txt_title_staff = findViewById(R.id.txt_title_staff);
        txt_comp_status = findViewById(R.id.txt_comp_status);
        txt_reason_title = findViewById(R.id.txt_reason_title);
        txt_attach_title = findViewById(R.id.txt_attach_title);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        edt_com_description = findViewById(R.id.edt_com_description);
        edt_reason = findViewById(R.id.edt_reason);
        view = findViewById(R.id.view);
        view2 = findViewById(R.id.view2);
        rv_attachments = findViewById(R.id.rv_attachments);
    }

    private void setData() {
        intent = getIntent();
        // Description and reason are shown in the edit screen's fields, kept read-only here.
        edt_com_description.setEnabled(false);
        edt_reason.setEnabled(false);
        // Attachments scroll in one horizontal strip.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Bound to the still empty list before any data arrives, so the later notifyDataSetChanged
        // reaches the same list the adapter holds.
        attachmentRVAdapter = new AttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

        // The extra takes precedence; the id is used only when no complaint JSON was passed.
        if (intent.getStringExtra("complaintData") != null) {
            try {
                // A malformed string, or a missing field, stops setComplaint at that point: fields
                // set before it stay, and later ones keep their layout defaults.
                setComplaint(new JSONObject(intent.getStringExtra("complaintData")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (Utility.isNetworkAvailable(context)) {
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                // Offline with only an id, the screen stays empty apart from the alert.
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Opened by id (from the splash or a notification) there may be nothing behind this
        // screen, so back opens the manager's main screen.
        if (intent.getStringExtra("complaintId") != null) {
            // For example, opened with complaintId "12", back starts ManagerMainActivity and then
            // finishes this screen, rather than just sliding back.
            Utility.gotoNext(context, ManagerMainActivity.class);
            finish();
        } else {
            Utility.gotoBack(context);
        }
    }

    /**
     * Fills the screen from one complaint object. Only the first category, department, manager,
     * staff and reopen entries are shown.
     */
    private void setComplaint(JSONObject obj) throws JSONException {
        COMPLAINT_TYPE = obj.getString("status");
        txt_title.setText(obj.getString("title"));
        // "2025-03-05 18:05:00" is shown as "05 Mar 2025"; a date that does not parse is shown as
        // it came.
        txt_assign_date.setText(Utility.getDateTripDisplay2(obj.getString("date")));
        edt_com_description.setText(obj.getString("description"));
        // getJSONArray throws when a key is absent, so the object must carry "category",
        // "department", "manager", "staff" and "image" arrays; only "reopen" is optional, through
        // the has check.
        if (obj.getJSONArray("category").length() > 0) {
            txt_com_category.setText(obj.getJSONArray("category").getJSONObject(0).getString("name"));
        }
        if (obj.getJSONArray("department").length() > 0) {
            txt_com_department.setText(obj.getJSONArray("department").getJSONObject(0).getString("name"));
        }
        if (obj.getJSONArray("manager").length() > 0) {
            // The name is first_name and last_name joined by one space.
            txt_manager.setText(obj.getJSONArray("manager").getJSONObject(0).getString("first_name") +
                    " " + obj.getJSONArray("manager").getJSONObject(0).getString("last_name"));
        }
        // As on the edit screen, an unassigned complaint shows its register date and no staff row.
        if (obj.getJSONArray("staff").length() > 0) {
            txt_staff.setText(obj.getJSONArray("staff").getJSONObject(0).getString("first_name") +
                    " " + obj.getJSONArray("staff").getJSONObject(0).getString("last_name"));
        } else {
            txt_date_type.setText(context.getResources().getString(R.string.register_date));
            txt_title_staff.setVisibility(View.GONE);
            txt_staff.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        // The reopen date shares the date row with the completion date, which replaces it below
        // once the complaint is completed again.
        if (obj.has("reopen") && obj.getJSONArray("reopen").length() > 0) {
            txt_com_date_title.setText(context.getResources().getString(R.string.manager_complaint_reopen_date));
            txt_complete_date.setText(Utility.getDateTripDisplay2(obj.getJSONArray("reopen").getJSONObject(0).getString("date")));
            txt_reason_title.setText(context.getResources().getString(R.string.manager_complaint_reopen_reason));
            edt_reason.setText(obj.getJSONArray("reopen").getJSONObject(0).getString("description"));
            txt_reason_title.setVisibility(View.VISIBLE);
            edt_reason.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        }
        // For status "4" the date row's title becomes the completion date and its value is
        // overwritten. A reopen reason set above stays visible.
        if (COMPLAINT_TYPE.equals("4")) {
            txt_com_date_title.setText(context.getResources().getString(R.string.complete_date));
            txt_complete_date.setText(Utility.getDateTripDisplay2(obj.getString("completedDate")));
        }
        attachmentsList.clear();
        JSONArray array = obj.getJSONArray("image");
        for (int i = 0; i < array.length(); i++) {
            // Each entry of "image", in its string form, becomes one AttachmentModel, in the
            // array's order.
            attachmentsList.add(new AttachmentModel(array.get(i).toString()));
        }
        attachmentRVAdapter.notifyDataSetChanged();
        if (attachmentsList.size() > 0) {
            txt_attach_title.setVisibility(View.VISIBLE);
            // Exactly one attachment takes the singular label; any other count takes the plural,
            // so 3 gives "3 " followed by the attachments string.
            if (attachmentsList.size() == 1) {
                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
            } else {
                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
            }
        } else {
            txt_attach_title.setVisibility(View.GONE);
        }
        // The badge runs last, once COMPLAINT_TYPE has been set at the top of this method.
        setComplaintType();
    }

    private void complaintDetails(String complaintId) {
        // The dialog opens here, since only the id path waits on the network.
        pd = Utility.showProgressDialog(context);
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // The reply's "data" object goes through the same rendering as a passed-in
                        // complaint.
                        setComplaint(response.getJSONObject("data"));
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // Every failure shows the generic msg_error, not the library's text.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), complaintId);
    }

    // Status badge: "1" new, "2" pending, "3" in progress, "4" completed.
    private void setComplaintType() {
        // These are separate checks, so a status outside "1" to "4" leaves the badge with its
        // layout defaults.
        if (COMPLAINT_TYPE.equals("1")) {
            txt_comp_status.setText(context.getResources().getString(R.string._new));
            txt_comp_status.setTextColor(context.getResources().getColor(R.color.txt_blue));
            txt_comp_status.setBackground(context.getResources().getDrawable(R.drawable.round_light_blue_5));
        }
        if (COMPLAINT_TYPE.equals("2")) {
            txt_comp_status.setText(context.getResources().getString(R.string.pending));
            txt_comp_status.setTextColor(context.getResources().getColor(R.color.txt_dark_pink));
            txt_comp_status.setBackground(context.getResources().getDrawable(R.drawable.round_light_dark_pink_5));
        }
        if (COMPLAINT_TYPE.equals("3")) {
            txt_comp_status.setText(context.getResources().getString(R.string.progress));
            txt_comp_status.setTextColor(context.getResources().getColor(R.color.txt_yellow));
            txt_comp_status.setBackground(context.getResources().getDrawable(R.drawable.round_light_yellow_5));
        }
        if (COMPLAINT_TYPE.equals("4")) {
            txt_comp_status.setText(context.getResources().getString(R.string.completed));
            txt_comp_status.setTextColor(context.getResources().getColor(R.color.txt_green));
            txt_comp_status.setBackground(context.getResources().getDrawable(R.drawable.round_light_green_5));
        }
    }

    private void setColor() {
    }
}
