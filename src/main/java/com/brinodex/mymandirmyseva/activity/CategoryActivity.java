/*
 * Lists the staff of one category, using only the JSON that the category grid passed in. A search
 * box filters the list, and tapping a row opens that staff member for editing. setData parses the
 * "categoryData" extra once and nothing reloads it on resume, so an edit shows up only after going
 * back. When the edit screen returns result code 1, this screen finishes too, which returns to the
 * category list and its reload on resume.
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
import com.brinodex.mymandirmyseva.adapter.StaffAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

    ImageView btn_back;
    TextView txt_title;
    ImageView img_no_item;
    TextView txt_msg, txt_msg_des;
    ListView lv_staff;
    EditText et_search;
    Context context;
    StaffAdapter staffAdapter;
    /**
     * The category's name and uniqid are kept so each row tap can pass them on to the edit screen.
     */
    String CATEGORY_ID, CATEGORY;
    ArrayList<JSONObject> staffList = new ArrayList<>();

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
        context = this;
        Utility.statusBarColor(CategoryActivity.this);
    }

    private void setView() {
        lv_staff = (ListView) findViewById(R.id.lv_manager);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        et_search = (EditText) findViewById(R.id.et_search);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
    }

    private void setData() {
        // The extra is a single category object with "name", "uniqid" and a "staffRecords" array,
        // as sent by CategoryListActivity.
        String jsonStr = getIntent().getStringExtra("categoryData");
        try {
            JSONObject categoryObject = new JSONObject(jsonStr);
            CATEGORY = categoryObject.getString("name");
            CATEGORY_ID = categoryObject.getString("uniqid");
            txt_title.setText(CATEGORY);
            JSONArray jsonArray = categoryObject.getJSONArray("staffRecords");


            staffList.clear();
            // With no staff, the list stays empty and the no-staff message and image are shown in
            // its place.
            if (jsonArray.length() > 0) {
                img_no_item.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++)
                    staffList.add(jsonArray.getJSONObject(i));
            } else {
                txt_msg.setText(context.getResources().getString(R.string.msg_staff_not_found));
                txt_msg_des.setText(context.getResources().getString(R.string.msg_staff_not_found_des));
                img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_staff));
                img_no_item.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // On a parse error the adapter is still created below, holding whatever rows were
            // added before the error, possibly none.
            e.printStackTrace();
        }
        // The adapter is created outside the try, so the list view gets an adapter even when
        // parsing fails.
        staffAdapter = new StaffAdapter(context, staffList);
        lv_staff.setAdapter(staffAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters the adapter with the box's full text, so deleting
                // characters widens the results again.
                staffAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard is hidden once the box is emptied.
                if (et_search.getText().length() == 0)
                    Utility.hideSoftKeyboard(et_search, context);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        lv_staff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditStaffActivity.class);
                // The row is read from the adapter, which the search filter works on, not from
                // staffList by index.
                intent.putExtra("staffData", staffAdapter.getItem(position).toString());
                intent.putExtra("categoryName", CATEGORY);
                intent.putExtra("categoryID", CATEGORY_ID);
                // The request code is 1, but onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the edit screen closes this screen as well. The category list then
        // reloads in onResume, which refreshes the staff records that this screen would otherwise
        // keep stale.
        if (resultCode == 1) {
            //call finish activity
            finish();
        }
    }

    @Override
    public void onResume() {
        // Nothing is refreshed here, so the list stays as it was passed in the intent.
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden before leaving, because the search box may still have focus.
        Utility.hideSoftKeyboard(et_search, context);
        Utility.gotoBack(context);
    }
}
