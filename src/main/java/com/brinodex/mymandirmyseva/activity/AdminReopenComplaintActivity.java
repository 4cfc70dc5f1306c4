/*
 * Shows an admin the details of one complaint and lets them reopen it with a note. The details
 * come from one of two sources. If the launching intent carries a "complaintData" JSON string, it
 * is parsed in place. Otherwise the complaint is fetched from the server by the "complaintId"
 * extra. Both paths fill the same views, set COMPLAINT_ID and refill attachmentsList, which backs
 * the horizontal attachment list. Reopening needs a non-empty note and sends COMPLAINT_ID, the
 * stored templeId and the note; on success a bottom dialog appears, and cancelling it leaves the
 * screen through onBackPressed.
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

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own clicks through onClick, wired up in setLitionar for the reopen text and the back
 * arrow.
 */
public class AdminReopenComplaintActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView btn_back;
    TextView btn_select_category, btn_select_department, btn_select_manager, btn_select_staff, txt_title,
            txt_com_description, txt_assign_date, txt_complete_date, txt_reopen, txt_com_add_by,
            txt_attachment_count, txt_attach_title;
    RecyclerView rv_attachments;
    AttachmentRVAdapter attachmentRVAdapter;
    EditText edt_note;

    ProgressDialog pd;

    APIServer apiServer;

    /**
     * The same list instance is handed to the adapter in setData and is later cleared and refilled
     * in complaintDetails, followed by notifyDataSetChanged, so both sources feed one list.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    /**
     * Kept as a field because onBackPressed reads the "complaintId" extra again to decide where to
     * go.
     */
    Intent intent;

    /**
     * Filled from "uniqid" on either path. It stays null if parsing throws before that key is
     * read, or while no server response has arrived; reopenComplaint sends whatever value it holds
     * at click time.
     */
    String COMPLAINT_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_reopen_complaint);

        // Order matters: initialize sets context and apiServer, and setView binds the views,
        // before setData writes to them or starts a request.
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
        btn_select_category = findViewById(R.id.btn_select_category);
        btn_select_department = findViewById(R.id.btn_select_department);
        btn_select_manager = findViewById(R.id.btn_select_manager);
        btn_select_staff = findViewById(R.id.btn_select_staff);

        btn_back = findViewById(R.id.btn_back);

        txt_title = findViewById(R.id.txt_title);
        txt_com_description = findViewById(R.id.txt_com_description);
        txt_assign_date = findViewById(R.id.txt_assign_date);
        txt_complete_date = findViewById(R.id.txt_complete_date);
        edt_note = findViewById(R.id.edt_note);
        txt_reopen = findViewById(R.id.txt_reopen);
        txt_com_add_by = findViewById(R.id.txt_com_add_by);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        txt_attach_title = findViewById(R.id.txt_attach_title);
    }

    private void setData() {
        intent = getIntent();

        // A present "complaintData" extra takes priority; "complaintId" is used only when it is
        // absent.
        if (intent.getStringExtra("complaintData") != null) {
            String data = intent.getStringExtra("complaintData");
            try {
                JSONObject json = new JSONObject(data);

                // Each of these arrays is checked for entries and only its first object is shown.
                // getJSONArray throws if a key is missing, which jumps to the catch and skips
                // every later field, including uniqid.
                if (json.getJSONArray("category").length() > 0) {
                    btn_select_category.setText(json.getJSONArray("category").getJSONObject(0).getString("name"));

                }
                if (json.getJSONArray("department").length() > 0) {
                    btn_select_department.setText(json.getJSONArray("department").getJSONObject(0).getString("name"));

                }
                if (json.getJSONArray("manager").length() > 0) {
                    btn_select_manager.setText(json.getJSONArray("manager").getJSONObject(0).getString("first_name") +
                            " " + json.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                    // The "added by" text comes from the first manager entry, so it stays blank
                    // when the manager array is empty.
                    txt_com_add_by.setText(json.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                }
                if (json.getJSONArray("staff").length() > 0) {
                    btn_select_staff.setText(json.getJSONArray("staff").getJSONObject(0).getString("first_name") +
                            " " + json.getJSONArray("staff").getJSONObject(0).getString("last_name"));

                }
                COMPLAINT_ID = json.getString("uniqid");
                txt_title.setText(json.getString("title"));
                txt_assign_date.setText(Utility.getDateTripDisplay2(json.getString("date")));
                // This path reads "completedDate", while the server path in complaintDetails fills
                // the same view from "updatedAt".
                txt_complete_date.setText(Utility.getDateTripDisplay2(json.getString("completedDate")));
                txt_com_description.setText(json.getString("description"));

                JSONArray jsonArray = json.getJSONArray("image");

                // Each array element is turned into its string form and wrapped in an
                // AttachmentModel, in array order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString()));
                }
                // The count picks singular or plural wording. For example, 1 gives "1 " plus the
                // attachment string, and 3 gives "3 " plus the attachments string. With no
                // attachments the heading is hidden.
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

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When offline, only an error dialog is shown; the views stay empty and COMPLAINT_ID
            // stays null.
            if (Utility.isNetworkAvailable(context)) {
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }
        // The layout manager and adapter are set after both branches, so on the JSON path the
        // adapter is built over a list that is already filled.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        attachmentRVAdapter = new AttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

    }

    private void setLitionar() {
        txt_reopen.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == txt_reopen) {
            checkValidation();
        } else if (v == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A present "complaintId" extra sends the user to AdminMainActivity and finishes this
        // screen. Otherwise it uses the normal back transition and hides the keyboard over the
        // note field.
        if (intent.getStringExtra("complaintId") != null) {
            Utility.gotoNext(context, AdminMainActivity.class);
            finish();
        } else {
            Utility.gotoBack(context);
            Utility.hideSoftKeyboard(edt_note, context);
        }
    }

    private void checkValidation() {
        // Only an empty note is rejected; a note of spaces has length above zero and is sent.
        if (edt_note.getText().length() == 0) {
            Utility.errDialog(context.getResources().getString(R.string.PleaseEnterNote), context);
        } else {
            reopenComplaint();
        }
    }


    private void reopenComplaint() {
        // The callback uses the shared pd field, the one complaintDetails assigns. templeId is
        // read from preferences and converted with toString at call time.
        apiServer.reopenComplaint(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // A "type" equal to "success", ignoring case, opens the success dialog. Any
                    // other type shows the server's "message" text.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // The failure text passed in is not shown; a generic error string is used instead.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, COMPLAINT_ID, MyPreference.getPreferenceValue(context, "templeId").toString(), edt_note.getText().toString());
    }

    public void setSuccessDialog() {
        // Uses the success_dialog style and the shared successful-dialog layout, with the reopen
        // message put into txt_msg.
        Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);

        TextView txt_msg = dialog.findViewById(R.id.txt_msg);

        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_reopen));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        final GifImageView img_gif = (GifImageView) dialog.findViewById(R.id.img_gif);
        final ImageView img_success = (ImageView) dialog.findViewById(R.id.img_success);

        // Show the animation for three seconds, then swap in the static success image
        Thread th = new Thread() {
            public void run() {
                try {
                    // Sleeps 3000 ms off the main thread, so the dialog stays responsive. Because
                    // the swap is in finally, an interrupt still swaps the images, only sooner.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                } finally {
                    // The view changes are posted back with runOnUiThread because Android views
                    // may only be touched on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            img_gif.setVisibility(View.GONE);
                            img_success.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        th.start();

        // The dialog is cancelable, so back or a cancel gesture calls the activity's onBackPressed
        // and leaves the screen rather than only closing the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void complaintDetails(String complaintId) {
        // The progress dialog is stored in pd so every callback branch can dismiss it.
        pd = Utility.showProgressDialog(context);
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // A response whose type is not "success" fills nothing and shows no message;
                    // the progress dialog was already dismissed above.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONObject jsonObject = response.getJSONObject("data");

                        if (jsonObject.getJSONArray("category").length() > 0) {
                            btn_select_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));

                        }
                        if (jsonObject.getJSONArray("department").length() > 0) {
                            btn_select_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));

                        }
                        if (jsonObject.getJSONArray("manager").length() > 0) {
                            btn_select_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name") +
                                    " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                            txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                        }
                        if (jsonObject.getJSONArray("staff").length() > 0) {
                            btn_select_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name") +
                                    " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));

                        }
                        COMPLAINT_ID = jsonObject.getString("uniqid");
                        txt_title.setText(jsonObject.getString("title"));
                        txt_assign_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                        txt_complete_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("updatedAt")));
                        txt_com_description.setText(jsonObject.getString("description"));

                        JSONArray jsonArray = jsonObject.getJSONArray("image");
                        // Clearing first means a repeated response replaces the attachments
                        // instead of adding duplicates to whatever is already listed.
                        attachmentsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString()));
                        }
                        // The adapter is told to redraw only after the list has been fully
                        // refilled, so it never shows a half-built list.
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
                    // Parsing stops at the first missing key, so views filled before it keep their
                    // new values and the rest stay as they were.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // As in reopenComplaint, the failure message is ignored in favour of the generic
                // error string.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), complaintId);
    }

    /**
     * Has an empty body; onCreate calls it last, after the listeners are set.
     */
    private void setColor() {
    }
}
