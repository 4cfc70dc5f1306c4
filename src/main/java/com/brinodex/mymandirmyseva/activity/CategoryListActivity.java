/*
 * Shows the temple's categories in a grid with a search bar that slides in and out. Tapping a
 * category opens CategoryActivity with that category's full JSON, staff records included. onResume
 * reloads the list from the server every time, so changes made on the screens it opens appear when
 * the user returns. Each reply replaces categoryList and resets the empty-state views. The current
 * search text is then applied to the adapter again, so the grid still matches whatever is typed.
 * Back closes the search bar first and leaves the screen only on a second press.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.CategoryAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListActivity extends BaseActivity implements View.OnClickListener {

    ImageView btn_back;
    /**
     * txt_gv_length shows how many categories the server returned, not how many remain after
     * filtering.
     */
    TextView txt_gv_length, txt_msg, txt_msg_des;
    ImageView btn_search, img_close_search, img_clear_search, img_no_item;
    /**
     * The two animations are loaded once in setData and reused each time the search bar opens or
     * closes.
     */
    Animation animationIn, animationOut;
    GridView gv_category;
    LinearLayout ll_search;
    EditText et_comp_search;
    APIServer apiServer;
    Context context;
    ProgressDialog pd;
    TextView txt_title_category;
    CategoryAdapter categoryAdapter;
    /**
     * Only categoryList() fills this list, and each successful reply replaces its contents.
     */
    ArrayList<JSONObject> categoryList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        // The order matters: setData needs the context from initialize and the grid from setView,
        // and setLitionar needs the views that setView finds.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(CategoryListActivity.this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        gv_category = (GridView) findViewById(R.id.gv_department);
        txt_gv_length = (TextView) findViewById(R.id.txt_gv_length);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_title_category = (TextView) findViewById(R.id.txt_title_category);

        img_close_search = (ImageView) findViewById(R.id.img_close_search);
        img_clear_search = (ImageView) findViewById(R.id.img_clear_search);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        et_comp_search = (EditText) findViewById(R.id.et_comp_search);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);
        categoryAdapter = new CategoryAdapter(context, categoryList);
        gv_category.setAdapter(categoryAdapter);
    }

    private void setLitionar() {
        btn_search.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CategoryActivity.class);
                // The whole category object, staff records included, becomes the "categoryData"
                // extra. CategoryActivity needs no request of its own.
                intent.putExtra("categoryData", categoryAdapter.getItem(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);
        et_comp_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change re-filters the grid with the full text and shows the clear button.
                // afterTextChanged hides the button again when the text is empty.
                categoryAdapter.getFilter().filter(s.toString());
                img_clear_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_comp_search.getText().length() == 0)
                    img_clear_search.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
        } else if (view == btn_search) {
            // The bar opens only when hidden, so a second tap on the search button while it is
            // open does nothing.
            if (ll_search.getVisibility() == View.GONE) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        } else if (view == img_close_search) {
            Utility.hideSoftKeyboard(et_comp_search, context);
            // Emptying the text last fires the watcher, which resets the filter to "" and hides
            // the clear button.
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else if (view == img_clear_search) {
            // Clearing keeps the bar open. The watcher re-filters with "" so every category is
            // shown.
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, including the first one after onCreate, so
        // returning from a category shows fresh data.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            categoryList();

        } else {
            // With no network, the grid keeps whatever it last showed and an error dialog opens.
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible search bar is closed and cleared instead of leaving the screen.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }

    private void categoryList() {
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // The dialog is dismissed before parsing, so it closes whether or not the
                    // reply parses.
                    Utility.dismissProgressDialog(pd);
                    // The list and the empty-state views are reset before the reply is read, so
                    // each load replaces the old data rather than adding to it.
                    categoryList.clear();
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    if (data.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = data.getJSONArray("data");

                        if (jsonArray.length() > 0) {
                            // The title and count are shown here, and hidden by an empty load.
                            txt_title_category.setVisibility(View.VISIBLE);
                            txt_gv_length.setVisibility(View.VISIBLE);
                            txt_gv_length.setText(String.valueOf(jsonArray.length()));

                            for (int i = 0; i < jsonArray.length(); i++)
                                categoryList.add(jsonArray.getJSONObject(i));
                        }
                    }
                    // This covers both a reply whose type is not "success" and an empty data
                    // array.
                    if (categoryList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_category_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_category_not_found_des));
                        img_no_item.setVisibility(View.VISIBLE);
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_category));
                        txt_title_category.setVisibility(View.GONE);
                        txt_gv_length.setVisibility(View.GONE);
                    }
                    // The adapter is never notified directly here. Re-running the filter with the
                    // current search text updates the grid from the new list and keeps an active
                    // search applied, e.g. typing "ga" and then resuming still shows only the
                    // matches for "ga".
                    categoryAdapter.getFilter().filter(et_comp_search.getText().toString());

                } catch (JSONException e) {
                    // After a parse error the list may be partly filled, and the filter is not
                    // re-run.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the list and the grid are left as they were, and only an error dialog
                // is shown.
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }
}
