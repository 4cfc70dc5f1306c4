/*
 * Shows one complaint to a staff member and lets them move it forward one status step. The
 * complaint comes either as a JSON string in the launching intent or is fetched from the server by
 * id. Both paths fill the same views, the attachment list and COMPLAINT_TYPE, then call
 * setComplaintType, which builds the single status option offered. Picking that option in
 * customDialog sets COMPLAINT_STATUS to the next code. Submitting runs checkValidation, then
 * changeComplaintStatus, and a success reply opens the bottom success dialog.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AttachmentRVAdapter;
import com.brinodex.mymandirmyseva.adapter.CustomDialogAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;
import com.brinodex.mymandirmyseva.model.DialogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StaffComplaintStatusUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initialize and used for every resource lookup, dialog and API call
     * here, so initialize must run before any of them.
     */
    Context context;
    Intent intent;
    APIServer apiServer;
    /**
     * Shared by both loading paths and the horizontal RecyclerView adapter, so it is filled in
     * place and never replaced, letting notifyDataSetChanged show new contents.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    /**
     * Choices for the status dialog; setComplaintType appends the one next status allowed for the
     * current code, and nothing else adds to it.
     */
    ArrayList<DialogModel> statusList = new ArrayList<>();
    /**
     * COMPLAINT_TYPE holds the complaint's current status code as sent by the server ("2", "3" or
     * "4" are handled), COMPLAINT_STATUS the next code to submit, and COMPLAINT_ID the complaint's
     * "uniqid" sent back to the server.
     */
    String COMPLAINT_ID, COMPLAINT_TYPE, COMPLAINT_STATUS;
    ProgressDialog pd;
    RecyclerView rv_attachments;
    AttachmentRVAdapter attachmentRVAdapter;
    ImageView btn_back;

    TextView txt_select_comp_status, txt_title, txt_com_category, txt_com_department, txt_assign_date, txt_com_description;
    TextView txt_manager, txt_complete_date, txt_submit, txt_comp_type, txt_com_add_by;
    TextView txt_title_status, txt_title_reopen_des, txt_reopen_reason, txt_title_complete_date, txt_attachment_count,txt_attach_title;
    View view, view2;

    /**
     * Order matters: setView must bind the views before setData writes to them, and setData
     * creates the attachment adapter before setLitionar wires the clicks that use the loaded data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_complaint_status);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = StaffComplaintStatusUpdateActivity.this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {

        rv_attachments = (RecyclerView) findViewById(R.id.rv_attachments);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        txt_select_comp_status = (TextView) findViewById(R.id.txt_comp_status);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_assign_date = (TextView) findViewById(R.id.txt_assign_date);
        txt_com_description = (TextView) findViewById(R.id.txt_com_description);
        txt_com_category = (TextView) findViewById(R.id.txt_com_category);
        txt_com_department = (TextView) findViewById(R.id.txt_com_department);
        txt_manager = (TextView) findViewById(R.id.txt_manager);
        txt_complete_date = (TextView) findViewById(R.id.txt_complete_date);
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_comp_type = (TextView) findViewById(R.id.txt_comp_type);
        txt_com_add_by = (TextView) findViewById(R.id.txt_com_add_by);
        txt_title_status = (TextView) findViewById(R.id.txt_title_status);
        view = (View) findViewById(R.id.view);
        view2 = (View) findViewById(R.id.view2);
        txt_title_reopen_des = (TextView) findViewById(R.id.txt_title_reopen_des);
        txt_reopen_reason = (TextView) findViewById(R.id.txt_reopen_reason);
        txt_title_complete_date = (TextView) findViewById(R.id.txt_title_complete_date);
        txt_attachment_count = (TextView) findViewById(R.id.txt_attachment_count);
        txt_attach_title = (TextView) findViewById(R.id.txt_attach_title);
    }

    /**
     * Reads the "complaintData" extra when present and parses it straight into the views;
     * otherwise it starts a server fetch with the "complaintId" extra if a network is available,
     * or shows the network error dialog. Every JSONObject and JSONArray getter used here throws
     * JSONException on a missing key, which skips all later fields, including setComplaintType, so
     * no status option appears.
     */
    private void setData() {
        intent = getIntent();
        if (intent.getStringExtra("complaintData") != null) {
            String data = intent.getStringExtra("complaintData");
            try {
                JSONObject obj = new JSONObject(data);
                COMPLAINT_ID = obj.getString("uniqid");
                COMPLAINT_TYPE = obj.getString("status");
                txt_title.setText(obj.getString("title"));
                txt_assign_date.setText(Utility.getDateTripDisplay2(obj.getString("date")));
                txt_com_description.setText(obj.getString("description"));
                // Category, department and manager are arrays, and only their first element is
                // shown; an empty array leaves the view's layout text untouched.
                if (obj.getJSONArray("category").length() > 0) {
                    txt_com_category.setText(obj.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if (obj.getJSONArray("department").length() > 0) {
                    txt_com_department.setText(obj.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if (obj.getJSONArray("manager").length() > 0) {
                    txt_com_add_by.setText(obj.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                    txt_manager.setText(obj.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + obj.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                }
                // The reopen block is optional ("has" is checked first) and shows the reopen date
                // in the complete-date view. If the status is also "4", the completedDate write
                // further down replaces that date, so the completion date wins.
                if (obj.has("reopen") && obj.getJSONArray("reopen").length() > 0) {
                    view2.setVisibility(View.VISIBLE);
                    txt_title_complete_date.setVisibility(View.VISIBLE);
                    txt_complete_date.setVisibility(View.VISIBLE);
                    txt_title_reopen_des.setVisibility(View.VISIBLE);
                    txt_reopen_reason.setVisibility(View.VISIBLE);
                    txt_complete_date.setText(Utility.getDateTripDisplay2(obj.getJSONArray("reopen").getJSONObject(0).getString("date")));
                    txt_reopen_reason.setText(obj.getJSONArray("reopen").getJSONObject(0).getString("description"));
                }
                JSONArray jsonArrayImage = obj.getJSONArray("image");
                for (int j = 0; j < jsonArrayImage.length(); j++) {
                    attachmentsList.add(new AttachmentModel(jsonArrayImage.get(j).toString()));
                }
                // The label word depends on the count: 1 gives "1 " plus the attachment string,
                // and 3 gives "3 " plus the attachments string.
                if (attachmentsList.size() > 0){
                    txt_attach_title.setVisibility(View.VISIBLE);
                    if (attachmentsList.size() == 1){
                        txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachment));
                    }else {
                        txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachments));
                    }
                }else {
                    txt_attach_title.setVisibility(View.GONE);
                }
                if (COMPLAINT_TYPE.equals("4")) {
                    txt_complete_date.setText(Utility.getDateTripDisplay2(obj.getString("completedDate")));
                }
                setComplaintType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (Utility.isNetworkAvailable(context)) {
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }
        //set horizontal scrolling
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is bound here, after any server fetch has been started. complaintDetails
        // later calls notifyDataSetChanged on it, so this relies on the response arriving after
        // setData returns.
        attachmentRVAdapter = new AttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        txt_select_comp_status.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
    }

    /**
     * One listener for all three clickable views, told apart by reference comparison with the
     * stored fields.
     */
    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        } else if (view == txt_select_comp_status) {
            customDialog(context.getResources().getString(R.string.SelectComplaintStatus), txt_select_comp_status, statusList);
        } else if (view == txt_submit) {
            checkValidation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the activity was opened with a complaint id rather than the complaint JSON, back goes
     * to StaffMainActivity and this activity finishes; otherwise Utility.gotoBack handles the
     * return.
     */
    @Override
    public void onBackPressed() {
        if (intent.getStringExtra("complaintId") != null) {
            Utility.gotoNext(context, StaffMainActivity.class);
            finish();
        } else {
            Utility.gotoBack(context);
        }
    }

    /**
     * Shows a cancelable list dialog of arrDialog under the given title. A tap writes the chosen
     * label into textView and clears any error that checkValidation left on it.
     */
    public void customDialog(final String title, final TextView textView, final ArrayList<DialogModel> arrDialog) {

        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        ListView lv_item = (ListView) dialog.findViewById(R.id.lv_dialog_item);

        txt_title.setText(title);
        lv_item.setAdapter(new CustomDialogAdapter(context, arrDialog));
        dialog.setCancelable(true);
        dialog.show();
        //select status and set the next status code
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                               textView.setError(null);
                                               textView.setText(arrDialog.get(position).getCategoty());

                                               // The next code comes from the current
                                               // COMPLAINT_TYPE, not from the tapped position,
                                               // which works because setComplaintType puts exactly
                                               // one entry in the list: "2" (pending) gives 3, and
                                               // "3" (in progress) gives 4. Any other type leaves
                                               // COMPLAINT_STATUS unchanged.
                                               if (COMPLAINT_TYPE.equals("2")) {
                                                   COMPLAINT_STATUS = String.valueOf(3);
                                               }
                                               if (COMPLAINT_TYPE.equals("3")) {
                                                   COMPLAINT_STATUS = String.valueOf(4);
                                               }
                                               dialog.cancel();
                                           }
                                       }
        );
    }

    /**
     * Posts the status change with the complaint id, the chosen next code, and the templeId and
     * userId strings stored in MyPreference. Each reply path dismisses the progress dialog first.
     */
    public void changeComplaintStatus() {
        pd = Utility.showProgressDialog(context);
        apiServer.changeComplaintStatus(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);
                    // Only a "type" of "success" (any letter case) counts as done; any other value
                    // shows the server's "message" text in the error dialog.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(jsonObject.getString("message"), context);
                    }
                } catch (JSONException e) {
                    // A reply without "type" or "message" only closes the progress dialog, so no
                    // message is shown to the user.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, COMPLAINT_ID, COMPLAINT_STATUS, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString());
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>Validation and Dialog<<<<<<<<<<<<<<<<<<<<<
    private void checkValidation() {
        // Submission goes ahead only once the status view's text no longer equals the
        // change_status string; until an option is picked, an error is set on that view instead of
        // calling the server.
        if (txt_select_comp_status.getText().equals(context.getResources().getString(R.string.change_status))) {
            txt_select_comp_status.setError("Please change complaint status");
        } else {
            changeComplaintStatus();
        }
    }

    //Success
    public void setSuccessDialog() {
        // Empties the shared attachment list and refreshes the adapter so the strip is blank
        // behind the dialog, then shows a full-width success dialog pinned to the bottom of the
        // screen.
        attachmentsList.clear();
        attachmentRVAdapter.notifyDataSetChanged();
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);
        dialog.show();
        TextView txt_msg =(TextView) dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_status));
        final Rect displayRectangle = new Rect();
        final Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        final GifImageView img_gif = (GifImageView) dialog.findViewById(R.id.img_gif);
        final ImageView img_success = (ImageView) dialog.findViewById(R.id.img_success);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });
        //Dialog Timer
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                StaffComplaintStatusUpdateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        mThread.start();
    }

    // Complaint details by complaint id
    private void complaintDetails(String complaintId) {
        pd = Utility.showProgressDialog(context);
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    JSONObject complaintObj = response.getJSONObject("data");
                    COMPLAINT_ID = complaintObj.getString("uniqid");
                    COMPLAINT_TYPE = complaintObj.getString("status");
                    txt_title.setText(complaintObj.getString("title"));
                    txt_assign_date.setText(Utility.getDateTripDisplay2(complaintObj.getString("date")));
                    txt_com_description.setText(complaintObj.getString("description"));
                    if (complaintObj.getJSONArray("category").length() > 0) {
                        txt_com_category.setText(complaintObj.getJSONArray("category").getJSONObject(0).getString("name"));
                    }
                    if (complaintObj.getJSONArray("department").length() > 0) {
                        txt_com_department.setText(complaintObj.getJSONArray("department").getJSONObject(0).getString("name"));
                    }
                    if (complaintObj.getJSONArray("manager").length() > 0) {
                        txt_com_add_by.setText(complaintObj.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                        txt_manager.setText(complaintObj.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + complaintObj.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                    }
                    if (complaintObj.has("reopen") && complaintObj.getJSONArray("reopen").length() > 0) {
                        view2.setVisibility(View.VISIBLE);
                        txt_title_complete_date.setVisibility(View.VISIBLE);
                        txt_complete_date.setVisibility(View.VISIBLE);
                        txt_title_reopen_des.setVisibility(View.VISIBLE);
                        txt_reopen_reason.setVisibility(View.VISIBLE);
                        txt_complete_date.setText(Utility.getDateTripDisplay2(complaintObj.getJSONArray("reopen").getJSONObject(0).getString("date")));
                        txt_reopen_reason.setText(complaintObj.getJSONArray("reopen").getJSONObject(0).getString("description"));
                    }
                    // Clearing first keeps a repeated fetch from doubling the attachments, and the
                    // notify call is needed because the adapter already holds this list from
                    // setData.
                    attachmentsList.clear();
                    JSONArray jsonArrayImage = complaintObj.getJSONArray("image");
                    for (int j = 0; j < jsonArrayImage.length(); j++) {
                        attachmentsList.add(new AttachmentModel(jsonArrayImage.get(j).toString()));
                    }
                    attachmentRVAdapter.notifyDataSetChanged();
                    if (attachmentsList.size() > 0){
                        txt_attach_title.setVisibility(View.VISIBLE);
                        if (attachmentsList.size() == 1){
                            txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachment));
                        }else {
                            txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachments));
                        }
                    }else {
                        txt_attach_title.setVisibility(View.GONE);
                    }
                    if (COMPLAINT_TYPE.equals("4")) {
                        txt_complete_date.setText(Utility.getDateTripDisplay2(complaintObj.getString("completedDate")));
                    }
                    setComplaintType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), complaintId);
    }

    /**
     * Maps the status code to a label, colour and badge and adds the one allowed next status for
     * "2" and "3". Code "4" adds no option and instead shows the completion date row and hides the
     * submit button, status picker and divider, so a completed complaint cannot be changed. Codes
     * other than these three leave the badge and list untouched.
     */
    private void setComplaintType() {
        if (COMPLAINT_TYPE.equals("2")) {
            txt_comp_type.setText(context.getResources().getString(R.string.pending));
            txt_comp_type.setTextColor(context.getResources().getColor(R.color.txt_dark_pink));
            txt_comp_type.setBackground(context.getResources().getDrawable(R.drawable.round_light_dark_pink_5));
            statusList.add(new DialogModel("In Progress"));
        }
        // The separate ifs are exclusive because COMPLAINT_TYPE holds one value per call, so only
        // one branch runs.
        if (COMPLAINT_TYPE.equals("3")) {
            txt_comp_type.setTextColor(context.getResources().getColor(R.color.txt_yellow));
            txt_comp_type.setBackground(context.getResources().getDrawable(R.drawable.round_light_yellow_5));
            txt_comp_type.setText(context.getResources().getString(R.string.progress));
            statusList.add(new DialogModel("Completed"));
        }
        if (COMPLAINT_TYPE.equals("4")) {
            txt_comp_type.setTextColor(context.getResources().getColor(R.color.txt_green));
            txt_comp_type.setBackground(context.getResources().getDrawable(R.drawable.round_light_green_5));
            txt_comp_type.setText(context.getResources().getString(R.string.completed));
            txt_title_complete_date.setText(context.getResources().getString(R.string.complete_date));
            txt_title_complete_date.setVisibility(View.VISIBLE);
            txt_complete_date.setVisibility(View.VISIBLE);
            txt_submit.setVisibility(View.GONE);

            txt_title_status.setVisibility(View.GONE);
            txt_select_comp_status.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    private void setColor() {
    }
}
