/*
 * Lists categories held as JSONObjects in item_dashboard rows, each showing a name and a fixed
 * icon, and filters them by name. list is what the widget shows and tempList is the full set.
 * ItemFilter builds a matching subset from tempList on the Filter's worker thread, then
 * publishResults swaps it into list and notifies the widget.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<JSONObject> list;
    /**
     * Starts as the same object as list and is never reassigned here. It keeps the unfiltered set
     * that every search starts from.
     */
    ArrayList<JSONObject> tempList;
    ImageLoader imageLoader;
    private ItemFilter itemFilter = new ItemFilter();

    public CategoryAdapter(Context c, ArrayList<JSONObject> list) {
        context = c;
        this.list = list;
        this.tempList = list;
        initialize();
    }

    @Override
    public int getCount() {
        // The count and the item positions follow whichever list the last filter result installed.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_dashboard, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setView(View cv, Holder holder) {
        holder.txt_title = cv.findViewById(R.id.txt_title);
        holder.img_icon = cv.findViewById(R.id.img_icon);

    }

    private void setData(Holder holder, int position) {

        final JSONObject obj = list.get(position);

        try {
            holder.txt_title.setText(obj.getString("name"));
            // Every category gets the same drawable; the JSON is not read for an icon.
            holder.img_icon.setImageResource(R.drawable.ic_category_icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    private static class Holder {
        TextView txt_title;
        ImageView img_icon;

    }

    /**
     * The same filter instance is returned on every call.
     */
    public Filter getFilter() {
        return itemFilter;
    }

    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps entries whose name contains it, with both upper-cased: the
            // query "tem" matches "Temple". An entry with no name throws, is logged and is left
            // out.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<JSONObject> filterList = new ArrayList<JSONObject>();
                for (int i = 0; i < tempList.size(); i++) {
                    try {
                        if ((tempList.get(i).getString("name").toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(tempList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                // A null or empty query restores the full list.
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, positions passed to getItem and getView index the filtered list.
            list = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
