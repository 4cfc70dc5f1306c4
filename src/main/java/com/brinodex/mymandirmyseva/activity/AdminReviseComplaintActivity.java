/*
 * Shows one complaint to an admin: its category, department, assigned manager and staff, title,
 * date, description and a horizontal strip of attachments. The data comes from one of two places.
 * A JSON string in the "complaintData" extra is parsed right away in setData. Without it, the
 * "complaintId" extra is sent to the server through complaintDetails, whose success callback fills
 * the same views. Both paths put the "image" entries into attachmentsList, which setData hands to
 * the AttachmentRVAdapter, and onBackPressed reads the same intent to choose where to return.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class AdminReviseComplaintActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    RecyclerView rv_attachments;
    TextView txt_category, txt_department, txt_staff, txt_manager, txt_title, txt_date, txt_com_description, txt_com_add_by;
    TextView txt_attachment_count, txt_attach_title;
    ImageView btn_back;
    APIServer apiServer;
    ProgressDialog pd;
    Intent intent;
    /**
     * Set from the complaint's "uniqid" field by whichever loading path succeeds; it stays null
     * until then.
     */
    String COMPLAINT_ID;
    /**
     * Created empty so the adapter can be built even when nothing has been loaded yet.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    AttachmentRVAdapter attachmentRVAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_revise_complaint);

        // setView must run before setData, because setData writes into the views it looks up;
        // initialize must run first so that context and apiServer exist.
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
        rv_attachments = findViewById(R.id.rv_attachments);
        txt_category = findViewById(R.id.btn_select_category);
        txt_department = findViewById(R.id.btn_select_department);
        txt_manager = findViewById(R.id.btn_select_manager);
        txt_staff = findViewById(R.id.btn_select_staff);
        btn_back = findViewById(R.id.btn_back);
        txt_title = findViewById(R.id.txt_title);
        txt_date = findViewById(R.id.txt_date);
        txt_com_description = findViewById(R.id.txt_com_description);
        txt_com_add_by = findViewById(R.id.txt_com_add_by);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        txt_attach_title = findViewById(R.id.txt_attach_title);
    }

    private void setData() {
        // Kept in a field because onBackPressed checks its "complaintId" extra later.
        intent = getIntent();
        if (intent.getStringExtra("complaintData") != null) {
            String data = intent.getStringExtra("complaintData");
            try {
                JSONObject jsonObject = new JSONObject(data);

                // Category, department, manager and staff each arrive as arrays, and only their
                // first element is shown; an empty array leaves the layout's text in place.
                // getJSONArray throws when a key is missing, which jumps to the catch and skips
                // every later field, attachments included.
                if (jsonObject.getJSONArray("category").length() > 0) {
                    txt_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if (jsonObject.getJSONArray("department").length() > 0) {
                    txt_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if (jsonObject.getJSONArray("manager").length() > 0) {
                    txt_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                    // The "created by" line is taken from the manager entry, so it stays unset
                    // when the manager array is empty.
                    txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                }
                if (jsonObject.getJSONArray("staff").length() > 0) {
                    txt_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                }

                COMPLAINT_ID = jsonObject.getString("uniqid");
                txt_title.setText(jsonObject.getString("title"));
                // The raw "date" string is reformatted by Utility.getDateTripDisplay2 before it is
                // shown.
                txt_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                txt_com_description.setText(jsonObject.getString("description"));

                JSONArray jsonArray = jsonObject.getJSONArray("image");

                // Each element of "image" is turned into text with toString and wrapped in an
                // AttachmentModel, keeping the server's order.
                for (int j = 0; j < jsonArray.length(); j++) {
                    attachmentsList.add(new AttachmentModel(jsonArray.get(j).toString()));
                }

                // The count label uses the singular string for exactly one attachment and the
                // plural one otherwise; for example, 3 gives "3 " followed by the plural string.
                // With no attachments the title is hidden and the count view keeps the text it
                // already had.
                if (attachmentsList.size() > 0) {
                    txt_attach_title.setVisibility(View.VISIBLE);
                    if (attachmentsList.size() == 1) {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                    }else {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                    }
                }else {
                    txt_attach_title.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // A parse failure is only logged; views filled before the failing key keep their
                // values, and the rest keep their layout text.
                e.printStackTrace();
            }
        } else {
            // No complaint passed in: load it from the server by id
            if (Utility.isNetworkAvailable(context)) {
                // The request is made only when a network is available; otherwise an error dialog
                // is shown and the views keep their layout text.
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }

        // The adapter is built after both branches. In the JSON path it starts with the parsed
        // attachments; in the server path the success callback refills the list and notifies it.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        attachmentRVAdapter = new AttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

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
        // A "complaintId" extra marks the screen as opened by id rather than with complaint data.
        // In that case the app goes to AdminMainActivity and finishes this activity instead of
        // using the plain back transition.
        if (intent.getStringExtra("complaintId") != null) {
            Utility.gotoNext(context, AdminMainActivity.class);
            finish();
        }else {
            Utility.gotoBack(context);
        }
    }

    private void complaintDetails(String uniqid) {
        // The dialog is kept in pd so that either callback can dismiss it.
        pd = Utility.showProgressDialog(context);
        // Sends the temple id stored in preferences together with uniqid.
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // The complaint fields sit under "data" in the response, with the same keys
                    // that the "complaintData" extra uses.
                    JSONObject jsonObject = response.getJSONObject("data");

                    if (jsonObject.getJSONArray("category").length() > 0) {
                        txt_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                    }
                    if (jsonObject.getJSONArray("department").length() > 0) {
                        txt_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                    }
                    if (jsonObject.getJSONArray("manager").length() > 0) {
                        txt_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name")
                                + " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                        txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                    }
                    if (jsonObject.getJSONArray("staff").length() > 0) {
                        txt_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                                + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                    }

                    COMPLAINT_ID = jsonObject.getString("uniqid");
                    txt_title.setText(jsonObject.getString("title"));
                    txt_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                    txt_com_description.setText(jsonObject.getString("description"));

                    JSONArray jsonArray = jsonObject.getJSONArray("image");

                    // Cleared first so that a repeated response replaces the attachments instead
                    // of adding to them.
                    attachmentsList.clear();

                    for (int j = 0; j < jsonArray.length(); j++) {
                        attachmentsList.add(new AttachmentModel(jsonArray.get(j).toString()));
                    }

                    // Tells the adapter created in setData that attachmentsList has changed.
                    attachmentRVAdapter.notifyDataSetChanged();

                    if (attachmentsList.size() > 0) {
                        txt_attach_title.setVisibility(View.VISIBLE);
                        if (attachmentsList.size() == 1) {
                            txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                        }else {
                            txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                        }
                    }else {
                        txt_attach_title.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg) {
                Utility.dismissProgressDialog(pd);
                // The server's error message is dropped, and a generic error string is shown
                // instead.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), uniqid);
    }

    private void setColor() {
    }
}
