/*
 * Shows the managers of one department, read entirely from the JSON string passed in the
 * "departmentData" extra. Nothing is fetched from the server here. The managerRecords array fills
 * managesList, which backs a filterable ManagerAdapter list. Tapping a manager opens
 * EditManagerActivity with request code 2. This screen closes itself when that activity returns
 * result code 2.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.ManagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    TextView txt_title;
    ImageView btn_back;
    ManagerAdapter managerAdapter;
    ListView lv_manager;
    String DEPARTMENT, DEPARTMENT_ID;
    EditText et_search;
    /**
     * Backing list handed to managerAdapter in setData. It is filled before the adapter is
     * created.
     */
    ArrayList<JSONObject> managesList = new ArrayList<>();
    TextView txt_msg, txt_msg_des;
    ImageView img_no_item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = DepartmentActivity.this;
        Utility.statusBarColor(DepartmentActivity.this);
    }

    private void setView() {

        lv_manager = findViewById(R.id.lv_manager);
        btn_back = findViewById(R.id.btn_back);
        txt_title = findViewById(R.id.txt_title);
        et_search = findViewById(R.id.et_search);


        txt_msg = findViewById(R.id.txt_msg);
        txt_msg_des = findViewById(R.id.txt_msg_des);

        img_no_item = findViewById(R.id.img_no_item);
    }

    private void setData() {
        String OBJECT = getIntent().getStringExtra("departmentData");
        try {
            // A malformed string or a missing key throws before the title and list are set. In
            // that case the list stays empty and no not-found message is shown.
            JSONObject departmentJSON = new JSONObject(OBJECT);
            DEPARTMENT = departmentJSON.getString("name");
            DEPARTMENT_ID = departmentJSON.getString("uniqid");

            txt_title.setText(DEPARTMENT);

            managesList.clear();
            JSONArray jsonArray = departmentJSON.getJSONArray("managerRecords");
            // A non-empty array hides the empty-state image and copies each manager in. An empty
            // array shows the not-found texts and image instead.
            if (jsonArray.length() > 0) {
                img_no_item.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    managesList.add(jsonArray.getJSONObject(i));
                }
            }  else {
                txt_msg.setText(context.getResources().getString(R.string.msg_manager_not_found));
                txt_msg_des.setText(context.getResources().getString(R.string.msg_manager_not_found_des));
                img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_manager));
                img_no_item.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created outside the try, so the adapter exists even after a parse failure. setLitionar
        // relies on it for filtering and item clicks.
        managerAdapter = new ManagerAdapter(context, managesList);
        lv_manager.setAdapter(managerAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters the manager list on every change to the search text.
                managerAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box also hides the keyboard.
                if (et_search.getText().length() == 0) {
                    Utility.hideSoftKeyboard(et_search, context);
                }
            }

        });

        lv_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                intent = new Intent(context, EditManagerActivity.class);
                // Passes the manager's JSON along with the department name and id, so the edit
                // screen knows which department the manager belongs to.
                intent.putExtra("managerData", managerAdapter.getItem(position).toString());
                intent.putExtra("departmentName", DEPARTMENT);
                intent.putExtra("departmentID", DEPARTMENT_ID);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // Does not reload anything, so the list keeps the data it was opened with.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Utility.hideSoftKeyboard(et_search, context);
        Utility.gotoBack(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. Finishing returns to the screen
        // below. When that is the department list, its onResume fetches fresh department data.
        if (resultCode == 2) {
            finish();
        }
    }
}
