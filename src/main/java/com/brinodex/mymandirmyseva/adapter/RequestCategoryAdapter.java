/*
 * Feeds a JSONArray of category objects into a list widget, one row per array element showing its
 * "name" string. Rows reuse the inflated view and its Holder through the view tag. getItem returns
 * the element as a JSONObject, or null when that element isn't one.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RequestCategoryAdapter extends BaseAdapter {
    Context context;
    JSONArray list;
    public RequestCategoryAdapter(Context c, JSONArray list) {
        this.context = c;
        this.list =list;
        initialize();
    }

    @Override
    public int getCount() {
        // Counts every array element, including those getItem would return null for.
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return list.getJSONObject(i);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            view = li.inflate(R.layout.custom_dialog_item_select_category, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            // Reused row: its holder was stored in the tag when the view was first inflated.
            holder = (Holder) view.getTag();
        }

        setData(holder, i);
        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_title = view.findViewById(R.id.txt_title);
    }

    private class Holder {
        TextView txt_title;
    }

    private void setData(Holder holder, int position) {
        try {
            // A missing "name" leaves the text from the row this view showed before.
            holder.txt_title.setText(list.getJSONObject(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initialize() {

    }
}
