/*
 * Lets a manager type a query and shows the matching complaints in a list, or a placeholder
 * message and image when there is nothing to show. onCreate inflates the layout once and then
 * wires the views, the adapter and the listeners, and onCreateView hands back that same view. The
 * search icon or the keyboard's search action leads to search(), which sends the query with
 * templeId and departmentId from preferences and refills the shared complaintList shown by the
 * adapter. Emptying the text field or resuming the fragment clears the results and restores the
 * search prompt.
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

public class ManagerSearchFragment extends Fragment implements  View.OnClickListener{

    Context context;
    APIServer apiServer;
    View view;
    EditText et_search;

    TextView txt_msg_des, txt_msg;
    ImageView img_no_item;
    ListView lv_comp_type;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, and each change
     * must be followed by notifyDataSetChanged.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    ComplaintAdapter complaintAdapter;


    ImageView img_search;


    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here with no parent rather than in onCreateView, so each
        // onCreateView call returns the same view, and getContext() must already be non-null at
        // this point.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_search, null, false);
        this.view = view;

        setHasOptionsMenu(true);
        // Order matters: setData needs the context and the list view, and the listeners use
        // complaintAdapter, so initialize and setView must come first.
        initialize();
        setView(view);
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

    private void setView(View view) {
        img_search = view.findViewById(R.id.img_search);
        et_search = view.findViewById(R.id.et_search);
        txt_msg = view.findViewById(R.id.txt_msg);
        txt_msg_des = view.findViewById(R.id.txt_msg_des);
        img_no_item = view.findViewById(R.id.img_no_item);
        lv_comp_type = view.findViewById(R.id.lv_comp_type);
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
                // Only an emptied field acts here, resetting the list and the prompt; typing
                // non-empty text does nothing until a search is triggered.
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
        et_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(et_search, context);
                    // Routing the keyboard action through the icon's click keeps the non-empty
                    // check in one place. Returning true consumes the search action, while any
                    // other action returns false and keeps its default handling.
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
        // Each time the fragment resumes, earlier results are dropped and the prompt is shown, but
        // the typed text is left in the field.
        complaintList.clear();
        complaintAdapter.notifyDataSetChanged();
        txt_msg.setText(context.getResources().getString(R.string.msg_search));
        txt_msg_des.setText(context.getResources().getString(R.string.msg_search_des));
        img_no_item.setVisibility(View.VISIBLE);
    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {

        if (view == img_search) {
            // An empty query never reaches the server.
            if (et_search.getText().length() > 0) {
                search();
            }
        }
    }
    public void search() {
        // The progress dialog stays up until the server answers; every callback path dismisses it.
        pd = Utility.showProgressDialog(context);
        // The query text and both preference values are read at the moment the search runs.
        apiServer.searchManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);
                    // The "type" check ignores case. Each element of "data" becomes one row, and
                    // an empty array leaves the list empty with the placeholder hidden.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        complaintList.clear();
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            complaintList.add(new ComplaintModel(object, ""));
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
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String e) {
                Utility.dismissProgressDialog(pd);
            }
        }, et_search.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString(),MyPreference.getPreferenceValue(context, "departmentId").toString());
    }
}
