/*
 * Shows department JSON objects as rows with a fixed department icon and the object's "name", and
 * lets callers narrow the rows by search text through getFilter. Two references hold the data.
 * tempList keeps the list passed to the constructor, and list is what getCount, getItem and
 * getView read. ItemFilter builds its matches from tempList in performFiltering, which Android's
 * Filter runs off the main thread. publishResults then points list at the result and calls
 * notifyDataSetChanged, so each search replaces the visible rows rather than narrowing the last
 * result.
 */
package com.brinodex.mymandirmyseva.adapter;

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

public class DepartmentAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * The list currently shown. A filter result replaces it.
     */
    ArrayList<JSONObject> list;
    ImageLoader imageLoader;
    /**
     * The full source that every filter pass searches. Typing "ab" after "a" therefore scans all
     * departments again, not only the "a" matches.
     */
    ArrayList<JSONObject> tempList;

    /**
     * One Filter instance serves every getFilter call.
     */
    private ItemFilter itemFilter = new ItemFilter();

    public DepartmentAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        // Both fields start as the same ArrayList object, so changes the caller makes to that list
        // show in both until a filter replaces list.
        this.tempList = list;
        initialize();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            // Reuses the dashboard tile layout but binds only its title and icon.
            view = inflater.inflate(R.layout.item_dashboard, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_title = view.findViewById(R.id.txt_title);
        holder.img_icon = view.findViewById(R.id.img_icon);
    }

    private void setData(Holder holder, int position) {

        JSONObject jsonObject = list.get(position);

        try {
            holder.txt_title.setText(jsonObject.getString("name"));
            holder.img_icon.setImageResource(R.drawable.ic_depart_icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initialize(){
        imageLoader=ImageLoader.getInstance();
    }

    private static  class Holder{
        TextView txt_title;
        ImageView img_icon;

    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    public class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();

            // A null or empty constraint returns tempList itself, which restores every department.
            if (constraint != null && constraint.length() > 0) {

                ArrayList<JSONObject> tempListToReturn = new ArrayList<>();

                for (int i = 0; i < tempList.size(); i++) {

                    try {

                        // The match is a case-insensitive substring test, so "hall" matches "Main
                        // HALL".
                        if (tempList.get(i).getString("name").toUpperCase().contains(constraint.toString().toUpperCase())) {

                            tempListToReturn.add(tempList.get(i));

                        }

                    } catch (JSONException e) {
                        // An object without "name" is logged and left out of the matches.
                        e.printStackTrace();
                    }

                }

                result.count = tempListToReturn.size();
                result.values = tempListToReturn;
            } else {
                result.count = tempList.size();
                result.values = tempList;
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // FilterResults.values is an Object, so it is cast back to the list that
            // performFiltering stored.
            list = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
