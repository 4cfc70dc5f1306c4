/*
 * Runs an on-demand complaint search for the temple id stored in preferences and lists the matches
 * through ComplaintAdapter. The search icon and the keyboard's search action both end in onClick,
 * which calls search only when the box holds text. A success reply replaces complaintList, while a
 * non-success reply empties it and shows a no-results message. Emptying the box or returning to
 * the screen clears the results and shows the search prompt again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AdminSearchFragment extends Fragment implements View.OnClickListener {

    Context context;
    View view;
    ImageView img_search, img_no_item;
    EditText et_search;
    TextView txt_msg, txt_msg_des;
    ListView lv_comp_type;
    APIServer apiServer;
    ComplaintAdapter complaintAdapter;
    /**
     * Backing list for complaintAdapter; each search replaces its contents as a whole, with no
     * paging.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    ProgressDialog pd;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once in onCreate so setView can find the views immediately; onCreateView
        // returns this same view.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_search, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        // The adapter must exist before setLitionar, since its callbacks clear the list and notify
        // the adapter.
        setData();
        setLitionar();
        setColor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    private void setView(View pview) {
        img_search = (ImageView) pview.findViewById(R.id.img_search);
        et_search = (EditText) pview.findViewById(R.id.et_search);
        txt_msg = (TextView) pview.findViewById(R.id.txt_msg);
        txt_msg_des = (TextView) pview.findViewById(R.id.txt_msg_des);
        img_no_item = (ImageView) pview.findViewById(R.id.img_no_item);
        lv_comp_type = (ListView) pview.findViewById(R.id.lv_comp_type);
    }

    private void setData() {
        complaintAdapter = new ComplaintAdapter(context, complaintList);
        lv_comp_type.setAdapter(complaintAdapter);
    }


    private void setLitionar() {

        img_search.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit but acts only when the box becomes empty: it hides the
                // keyboard and restores the prompt with no results.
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

                // The keyboard's search key goes through performClick so the same non-empty check
                // in onClick applies; true consumes the action, and any other action returns false
                // so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(et_search, context);
                    img_search.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume drops earlier results and shows the prompt, so results do not survive
        // leaving the screen.
        complaintList.clear();
        complaintAdapter.notifyDataSetChanged();
        txt_msg.setText(context.getResources().getString(R.string.msg_search));
        txt_msg_des.setText(context.getResources().getString(R.string.msg_search_des));
        img_no_item.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        // Empty text never reaches search, so no empty query is sent.
        if (v == img_search && et_search.getText().length() > 0) {
            search();
        }
    }

    public void search() {

        // Shown for each search and dismissed in both the success and failure callbacks.
        pd = Utility.showProgressDialog(context);

        // After the callback the typed query is passed first, then the temple id from preferences.
        apiServer.search(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Dismissed before any parsing, so the dialog closes even if reading the reply
                    // throws.
                    Utility.dismissProgressDialog(pd);

                    if (response.getString("type").equalsIgnoreCase("success")) {
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);

                        JSONArray jsonArray = response.getJSONArray("data");
                        // Show only the results of the current search
                        complaintList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Results get an empty tag, where the admin lists use "pending" or
                            // "progress".
                            complaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), ""));
                        }

                        // Notified once after the list is rebuilt, so the adapter sees the
                        // complete result.
                        complaintAdapter.notifyDataSetChanged();


                    } else {

                        // Old matches are cleared so they are not left on screen under the
                        // no-results message.
                        complaintList.clear();
                        complaintAdapter.notifyDataSetChanged();
                        txt_msg.setText(context.getResources().getString(R.string.msg_search_no));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_search_no_des));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                // A failed request only closes the dialog; the list and messages stay as they
                // were.
                Utility.dismissProgressDialog(pd);

            }
        }, et_search.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString());

    }


    private void setColor() {

    }
}
