/*
 * Lets staff search complaints by text and lists the matches in lv_comp_type, with a prompt or a
 * no-results message shown in the same empty-state widgets. The layout is inflated and wired once
 * in onCreate, and onResume resets the screen to the search prompt each time it appears. A search
 * can start from the search icon or from the keyboard's search action. Both go through onClick,
 * which calls search only for non-empty text. search posts that text with the stored temple and
 * user ids and refills complaintList from the response.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffSearchFragment extends Fragment implements View.OnClickListener {

    View view;
    EditText et_search;
    ImageView img_search;

    TextView txt_msg, txt_msg_des;
    ImageView img_no_item;

    ComplaintAdapter complaintAdapter;
    /**
     * Shared with complaintAdapter, so every change is followed by notifyDataSetChanged.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    ListView lv_comp_type;
    ProgressDialog pd;

    Context context;
    APIServer apiServer;

    public StaffSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_search, null, false);
        setHasOptionsMenu(true);
        // initialize supplies context and apiServer, and setView fills the widget fields that
        // setData and setLitionar then use. The calls must stay in this order.
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated once in onCreate.
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    private void setView(View view) {
        img_search = (ImageView) view.findViewById(R.id.img_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg_des = (TextView) view.findViewById(R.id.txt_msg_des);
        img_no_item = (ImageView) view.findViewById(R.id.img_no_item);
        lv_comp_type = (ListView) view.findViewById(R.id.lv_comp_type);


    }

    private void setData() {


        complaintAdapter = new ComplaintAdapter(context, complaintList);
        lv_comp_type.setAdapter(complaintAdapter);

    }

    private void setLitionar() {

        img_search.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box hides the keyboard and returns to the prompt state, the same as
                // onResume. Typing alone never starts a search.
                if (et_search.getText().length() == 0) {

                    Utility.hideSoftKeyboard(et_search, context);

                    complaintList.clear();
                    complaintAdapter.notifyDataSetChanged();
                    txt_msg.setText(context.getResources().getString(R.string.msg_search));
                    txt_msg_des.setText(context.getResources().getString(R.string.msg_search_des));
                    img_no_item.setVisibility(View.VISIBLE);
                }
            }
        });


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action is routed through img_search so that the non-empty
                // check in onClick applies. Returning true consumes the action, while other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(et_search, context);
                    img_search.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    private void setColor() {


    }

    @Override
    public void onResume() {
        super.onResume();

        // Results are dropped on every resume, so returning to this screen always shows the empty
        // prompt.
        complaintList.clear();
        complaintAdapter.notifyDataSetChanged();
        txt_msg.setText(context.getResources().getString(R.string.msg_search));
        txt_msg_des.setText(context.getResources().getString(R.string.msg_search_des));
        img_no_item.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        if (v == img_search) {
            // An empty query does nothing, and no request is sent.
            if(et_search.getText().length() > 0){
                search();
            }

        }
    }


    public void search() {

        // The dialog is shown before the request and dismissed in each callback path.
        pd = Utility.showProgressDialog(context);
        apiServer.searchStaff(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);

                    // Only a "success" type fills the results. Each element of the "data" array
                    // becomes a ComplaintModel with an empty tag, unlike the "pending" tag used on
                    // the home screen. Any other type clears the list and shows the no-results
                    // texts.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {

                        complaintList.clear();
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            complaintList.add(new ComplaintModel(json, ""));
                        }

                        complaintAdapter.notifyDataSetChanged();
                    } else {

                        complaintList.clear();
                        complaintAdapter.notifyDataSetChanged();
                        txt_msg.setText(context.getResources().getString(R.string.msg_search_no));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_search_no_des));
                        img_no_item.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    // A malformed response still closes the dialog and prints the stack trace.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request leaves the previous results on screen.
                Utility.dismissProgressDialog(pd);
            }
        }, et_search.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString(),
                MyPreference.getPreferenceValue(context, "userId").toString());
    }

}
