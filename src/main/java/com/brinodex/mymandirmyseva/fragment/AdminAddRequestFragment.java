/*
 * Lets an admin file a request with a title, a category picked from a dialog, a description and a
 * quantity, and sends it to the server through APIServer.addRequest. The layout is inflated once
 * in onCreate and onCreateView hands back that same view, so initialize must run before setView,
 * setData and the listeners, because they all use the context and the found views. Categories are
 * fetched at most once and kept in the static GlobalApplication.jsonArrayRequestCategory, which
 * the category dialog reads. A tap on the add button runs checkValidation, which calls addRequest
 * only when every field passes, and a success reply clears the form and shows a timed success
 * dialog.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.GlobalApplication;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.RequestCategoryAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AdminAddRequestFragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    APIServer apiServer;
    ProgressDialog pd;
    RequestCategoryAdapter dialogAdapter;
    Bundle savedInstanceState;
    TextView txt_add_request, txt_select_category;
    EditText edt_title, et_des, edt_quantity;
    /**
     * Server id of the chosen category, set by the dialog's item click and sent by addRequest; it
     * stays null until a category is picked, and checkValidation checks the category label text
     * rather than this field.
     */
    String CATEGORY_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The view is inflated here with no parent instead of in onCreateView, so one view object
        // and its found children serve the fragment's whole life and are returned each time
        // onCreateView runs.
        view = inflater.inflate(R.layout.fragment_admin_add_request, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    // initialize all object and variable
    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    // get all id from xml file and set to java
    private void setView(View view) {
        txt_add_request = view.findViewById(R.id.txt_add_request);
        txt_select_category = view.findViewById(R.id.txt_select_category);
        edt_title = view.findViewById(R.id.edt_title);
        et_des = view.findViewById(R.id.et_des);
        edt_quantity = view.findViewById(R.id.edt_quantity);
    }

    // load the request categories once if they are not cached yet
    private void setData() {
        // The fetch runs only when the network is up and nothing is cached yet; without a network
        // nothing in this class retries it, and the category dialog then shows its not-found
        // message.
        if (Utility.isNetworkAvailable(context)) {
            if (GlobalApplication.jsonArrayRequestCategory == null) {
                getRequestCategory();
            }
        }
    }

    // listioners
    private void setLitionar() {
        txt_select_category.setOnClickListener(this);
        txt_add_request.setOnClickListener(this);
    }

    // when activity visible to start or again comming
    @Override
    public void onResume() {
        super.onResume();
    }

    // listioners
    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the two views wired in setLitionar can reach
        // either branch.
        if (v == txt_select_category) {
            customDialog(context.getResources().getString(R.string.select_category), txt_select_category);
        } else if (v == txt_add_request) {
            checkValidation();
        }
    }

    // open dialog with all category list
    public void customDialog(String title, TextView textView) {

        // The target TextView is passed in so the chosen category name is written straight into
        // it, and that label text is what checkValidation later compares against the placeholder.
        final Dialog customDialog = new Dialog(context, R.style.category_dialog);
        customDialog.setContentView(R.layout.custom_dialog);

        TextView txt_title = customDialog.findViewById(R.id.txt_title);
        final TextView txt_msg = customDialog.findViewById(R.id.txt_msg);
        ListView lv_dialog_item = customDialog.findViewById(R.id.lv_dialog_item);
        final TextView tv_data = textView;

        txt_title.setText(title);
        // The list and the click handler both read the shared cached array, so a clicked position
        // maps straight to the same JSON entry. While nothing is cached the list is empty.
        JSONArray categories = GlobalApplication.jsonArrayRequestCategory == null ? new JSONArray() : GlobalApplication.jsonArrayRequestCategory;
        dialogAdapter = new RequestCategoryAdapter(context, categories);
        lv_dialog_item.setAdapter(dialogAdapter);
        customDialog.setCancelable(true);

        if (categories.length() == 0) {
            txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
        }

        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Clearing the error removes any select-category error that checkValidation
                    // left on the label once a choice is made.
                    tv_data.setError(null);
                    CATEGORY_ID = GlobalApplication.jsonArrayRequestCategory.getJSONObject(position).getString("uniqid");
                    tv_data.setText(GlobalApplication.jsonArrayRequestCategory.getJSONObject(position).getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes even when reading the JSON entry fails, in which case the
                // label and CATEGORY_ID keep their previous values.
                customDialog.cancel();
            }
        });
        customDialog.show();
    }

    // create request
    public void addRequest() {
        // The progress dialog is kept in pd so that both the success and the failure callback can
        // dismiss it.
        pd = Utility.showProgressDialog(context);
        // Six values follow the callback in this order: title, category id, description, quantity,
        // and the templeId and userId preferences turned to strings; only a reply whose type is
        // "success" in any letter case counts, other types show the server's own message.
        apiServer.addRequest(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, edt_title.getText().toString(), CATEGORY_ID, et_des.getText().toString(), edt_quantity.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString());
    }

    // all validation check for request
    private void checkValidation() {
        // Every check runs even after one fails, so all invalid fields get their error marks in
        // one pass; cancel only records whether any check failed.
        boolean cancel = false;

        if (edt_title.getText().length() == 0) {
            edt_title.setError(context.getResources().getString(R.string.PleaseEnterRequestTitle));
            cancel = true;
        }

        // A category counts as chosen only once the label no longer reads the placeholder text,
        // which setSuccessDialog also restores.
        if (txt_select_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            txt_select_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            cancel = true;
        }

        // Empty input is rejected, and so is text that trims to exactly "0"; for example " 0 " is
        // rejected here.
        if (edt_quantity.getText().length() == 0 || edt_quantity.getText().toString().trim().equals("0")) {
            edt_quantity.setError(context.getResources().getString(R.string.PleaseEnterQuantity));
            cancel = true;
        }

        if (et_des.getText().length() == 0) {
            et_des.setError(context.getResources().getString(R.string.PleaseEnterRequestDescription));
            cancel = true;
        }

        if (!cancel) {
            addRequest();
        }
    }

    // successfull dilog
    public void setSuccessDialog() {
        // Fields are emptied and the category label reset to the placeholder, so the next
        // submission again needs a fresh category choice to pass checkValidation.
        edt_title.setText("");
        et_des.setText("");
        edt_quantity.setText("");
        edt_title.clearFocus();
        et_des.clearFocus();
        edt_quantity.clearFocus();
        txt_select_category.setText(context.getResources().getString(R.string.select_category));

        // After each successful add, complaintList is called on the instance returned by
        // AdminHomePendingComplaintFragment.getInstance().
        AdminHomePendingComplaintFragment.getInstance().complaintList();

        // create dilaog
        final Dialog myDialog = new Dialog(context, R.style.success_dialog);
        myDialog.setContentView(R.layout.dialog_successful);
        myDialog.setCancelable(true);
        TextView txt_msg = (TextView) myDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_request_add));
        Rect displayRectangle = new Rect();
        final Window window = myDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The dialog window is stretched to full width with content height and pinned to the
        // bottom of the screen through its gravity.
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // animation gif
        final GifImageView img_gif = myDialog.findViewById(R.id.img_gif);
        final ImageView img_success = myDialog.findViewById(R.id.img_success);

        // for animation stop
        Thread background = new Thread() {
            public void run() {

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                img_gif.post(new Runnable() {
                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        background.start();

        myDialog.show();
    }

    // get request caegory list
    private void getRequestCategory() {
        // The shared cache is filled only on a "success" reply; any other reply or a failure
        // leaves it null, so a later setData call fetches again.
        apiServer.getRequestCategory(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        GlobalApplication.jsonArrayRequestCategory = response.getJSONArray("data");
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
            }
        });
    }

    private void setColor() {
    }


}
