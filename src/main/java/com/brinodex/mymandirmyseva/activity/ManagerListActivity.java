/*
 * Shows the managers of the temple whose id is stored in preferences as a searchable list.
 * onCreate binds a ManagerAdapter to managesList and wires the listeners. Each onResume refetches
 * the list when the network is available, with a progress dialog shown during the fetch. The
 * response refills managesList, shows an empty-state message and image when no rows came back, and
 * reapplies the current search text through the adapter's filter. Typing filters the rows, tapping
 * a row opens EditManagerActivity with that row's JSON, and the add icon opens AddManagerActivity.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.ManagerAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerListActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    ListView lv_manager;
    ProgressDialog pd;
    /**
     * The adapter is built on this same list object, and managerList() clears and refills it in
     * place rather than replacing it.
     */
    ArrayList<JSONObject> managesList = new ArrayList<>();
    ManagerAdapter managerAdapter;
    ImageView btn_back;
    EditText et_search;
    TextView txt_msg,txt_msg_des;
    ImageView img_no_item,img_add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_list);
        initialize();
        setView();
        setData();
        // The listeners call managerAdapter, which setData creates just before, so these two calls
        // must keep this order.
        setLitionar();
        setColor();
    }

    private void initialize() {
        this.context = this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {

        lv_manager = (ListView)findViewById(R.id.lv_manager);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        et_search = (EditText) findViewById(R.id.et_search);
        txt_msg =  (TextView)findViewById(R.id.txt_msg);
        img_no_item = (ImageView)findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
        img_add = (ImageView) findViewById(R.id.img_add);
    }

    private void setData() {

        managerAdapter = new ManagerAdapter(context,managesList);
        lv_manager.setAdapter(managerAdapter);
    }

    private void setLitionar() {

        btn_back.setOnClickListener(this);
        img_add.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit re-filters on the whole current text, not just the changed characters.
                managerAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box, by deleting or otherwise, also hides the soft keyboard.
                if (et_search.getText().length() == 0) {
                    Utility.hideSoftKeyboard(et_search,context);
                }
            }
        });

        lv_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditManagerActivity.class);
                // The row is handed over as its JSON text, taken from the adapter's shown list.
                intent.putExtra("managerData", managerAdapter.getItem(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {
        // SRC_ATOP tints the add icon's drawn pixels white and leaves its transparent areas as
        // they are.
        img_add.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View view) {
        if(view == btn_back) {
            onBackPressed();
        } else if(view == img_add) {
            Utility.gotoNext(context,AddManagerActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, including coming back from AddManagerActivity
        // or EditManagerActivity, so the list is reloaded from the server each time.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            managerList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
        Utility.hideSoftKeyboard(et_search, context);
    }

    public void managerList() {
        apiServer.managerList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is dismissed before parsing, so the JSON error branch's second
                // dismiss acts on a dialog already closed.
                Utility.dismissProgressDialog(pd);
                try {
                    // Clearing first means that a response whose type is not "success", or whose
                    // data array is empty, leaves the list empty and falls into the empty-state
                    // branch.
                    managesList.clear();
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray array = response.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                managesList.add(array.getJSONObject(i));
                            }
                        }
                    }
                    // For example, a response with type "error" adds no rows, so the not-found
                    // title, its description and the ic_no_manager image are shown.
                    if(managesList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_manager_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_manager_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_manager));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    // Reapplying the text already in the search box keeps an earlier query in
                    // effect on the freshly loaded rows.
                    managerAdapter.getFilter().filter(et_search.getText().toString());
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            // On failure, only the generic error dialog is shown, and managesList keeps whatever
            // rows it held before.
            public void onFailure(String str) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }
}
