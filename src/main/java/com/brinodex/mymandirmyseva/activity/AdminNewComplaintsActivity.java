/*
 * Lists a temple's new complaints for an admin, loading them from the server page by page and
 * letting the admin filter them by text and open one for assignment. onResume empties
 * newComplaintList and calls complaintList, which sends the list's current size as the offset and
 * appends whatever rows come back. The scroll listener asks for the next page when the visible
 * rows end on a multiple of five. The shared isApiRunning flag keeps requests from overlapping
 * and, once a page comes back empty or unsuccessful, stops further paging until the screen
 * resumes. Each response re-applies the search text so that appended rows stay filtered.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AdminComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminNewComplaintsActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ListView lv_comp_type;
    ImageView btn_back;
    ImageView btn_search;
    LinearLayout ll_search;
    EditText et_comp_search;
    ImageView img_clear_search;
    ImageView img_close_search;
    /**
     * Handed to the adapter in setData. Its size is the offset for the next request, so it must be
     * emptied before a load that should start from the first page.
     */
    ArrayList<ComplaintModel> newComplaintList = new ArrayList<>();
    AdminComplaintAdapter adminComplaintAdapter;
    Animation animationIn;
    Animation animationOut;
    APIServer apiServer;
    AdminNewComplaintsActivity adminNewComplaintsActivity;
    ProgressDialog pd;
    TextView txt_msg;
    ImageView img_no_item;
    TextView txt_msg_des;
    /**
     * True while a request is in flight. It also stays true after an empty or non-success
     * response, so the scroll listener asks for no more pages. onFailure and a successful
     * non-empty page set it back to false.
     */
    Boolean isApiRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaints);
        // setView has to run before setData and setLitionar, because both use the views it looks
        // up.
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
        adminNewComplaintsActivity = this;
    }

    private void setView() {
        lv_comp_type = (ListView) findViewById(R.id.lv_comp_type);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        et_comp_search = (EditText) findViewById(R.id.et_comp_search);
        img_clear_search = (ImageView) findViewById(R.id.img_clear_search);
        img_close_search = (ImageView) findViewById(R.id.img_close_search);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        //Animation
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);

        // call adapter
        adminComplaintAdapter = new AdminComplaintAdapter(context, newComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);

        //Item Click
        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, AdminAssignComplaintActivity.class);
                // The complaint is read through the adapter at the clicked position and passed on
                // as its JSON text under "complaintData".
                intent.putExtra("complaintData", ((ComplaintModel) adminComplaintAdapter.getItem(i)).getJsonObject().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        //Data Append
        lv_comp_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is requested while the list is empty; the first load comes from
                // onResume.
                if (totalItemCount > 0) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // lastInScreen counts the rows up to the last visible one. With
                    // firstVisibleItem 5 and 5 rows visible it is 10, so a page is requested,
                    // while 12 would be skipped. Once the flag is set, repeated onScroll calls at
                    // the same position send nothing.
                    if ((lastInScreen == 5 || lastInScreen % 5 == 0) && !isApiRunning) {
                        isApiRunning = true;
                        complaintList();
                    }
                }
            }
        });

        //Search
        et_comp_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit filters the adapter and shows the clear icon. afterTextChanged runs
                // after this and hides the icon again if the field ended up empty.
                adminComplaintAdapter.getFilter().filter(s.toString());
                img_clear_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_comp_search.getText().length() == 0) {
                    img_clear_search.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setColor() {
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        img_clear_search.setColorFilter(context.getResources().getColor(R.color.black));
        img_close_search.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        }
        // The search button only opens the panel; a tap while the panel is already visible does
        // nothing.
        if (view == btn_search) {
            if (ll_search.getVisibility() == (View.GONE)) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        }
        if (view == img_close_search) {
            Utility.hideSoftKeyboard(et_comp_search, context);
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            // Emptying the field fires the TextWatcher, which filters with "" and hides the clear
            // icon.
            et_comp_search.setText("");
        }
        if (view == img_clear_search) {
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the list is left as it was and only an error dialog shows.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing resets the offset that complaintList sends to "0", so each resume reloads
            // from the first page instead of appending the same rows again.
            newComplaintList.clear();
            adminComplaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first and clears its text. It leaves the screen only
        // when the panel is hidden.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }

    //===================================---API CALL ---=======================================
    public void complaintList() {
        // Set here as well because onResume calls this directly, not through the scroll listener.
        isApiRunning = true;
        // The last argument is the offset: with 10 complaints already loaded it sends "10".
        apiServer.complaintListAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (object.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                newComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "new"));
                            }
                        } else {
                            // An empty data array means there are no more pages, so the flag stays
                            // true and scrolling stops requesting.
                            isApiRunning = true;

                        }
                    } else {
                        isApiRunning = true;
                    }
                    // This runs for every response, so the empty-state message appears only when
                    // nothing has loaded since the last resume, not when a later page is empty.
                    if (newComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    // Re-running the filter with the current search text makes newly appended
                    // complaints pass through any search already typed.
                    adminComplaintAdapter.getFilter().filter(et_comp_search.getText().toString());

                } catch (JSONException e) {
                    // A malformed response dismisses the dialog but leaves isApiRunning true from
                    // the start of complaintList, so no more pages are requested until the next
                    // resume.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                // Clearing the flag lets a later scroll retry the same offset, since nothing was
                // appended.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), "1", "" + newComplaintList.size());
    }
}
