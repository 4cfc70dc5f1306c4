/*
 * Binds a list of staff JSON records to list rows that show the full name, a profile picture, a
 * department name and a button that opens the phone dialer, and lets the list be narrowed by a
 * name search. getView inflates a row once, caches its child views in a Holder kept as the view
 * tag, and setData fills them for the given position. ItemFilter always searches tempList, and
 * publishResults points list at the result, so getCount, getItem and setData then read the
 * filtered rows.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * Rows currently shown; the filter replaces this with either the matches or the full source
     * list.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Source that every search runs against; it is the same object passed to the constructor, so
     * changes to the caller's list also change what a search sees.
     */
    ArrayList<JSONObject> tempList = new ArrayList<>();
    ImageLoader imageLoader;
    private ItemFilter itemFilter = new ItemFilter();

    public ManagerAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        this.tempList = list;

        // Sets up the ImageLoader before any row is bound, since setData uses it for profile
        // pictures.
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

            // Inflated without a parent, so the row root's XML layout parameters are not resolved
            // against the list.
            view = inflater.inflate(R.layout.item_manager_staff_list, null);

            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }

    private void setView(View v, Holder holder) {
        holder.txt_name = v.findViewById(R.id.txt_name);
        holder.txt_dept_name = v.findViewById(R.id.txt_dept_name);
        holder.img_department = v.findViewById(R.id.img_department);
        holder.img_profile = v.findViewById(R.id.img_profile);
        holder.img_mobile = v.findViewById(R.id.img_mobile);
    }

    /**
     * Every view is set on each call because a recycled row still carries the previous person's
     * values.
     */
    private void setData(Holder holder, int position) {
        final JSONObject jsonObject = list.get(position);
        try {
            // getString throws when a key is missing, so a record without first_name, last_name or
            // image jumps to the catch at the end and leaves the remaining views as the recycled
            // row had them.
            holder.txt_name.setText(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
            // A profile image is requested only when the "image" string is non-empty.
            // Otherwise the placeholder is shown, and a load still running for a recycled row is
            // dropped.
            if (!jsonObject.getString("image").equals("")) {
                imageLoader.displayImage(jsonObject.getString("image"), holder.img_profile, Utility.getUserProfileOption());
            } else {
                imageLoader.cancelDisplayTask(holder.img_profile);
                holder.img_profile.setImageResource(R.drawable.ic_profile);
            }
            // Each pass overwrites txt_dept_name, so the last department's name is the one shown.
            // The icon and tint are applied only when at least one department exists; both are
            // cleared first, so a recycled row shows none for a person without one.
            holder.txt_dept_name.setText("");
            holder.img_department.setImageDrawable(null);
            if (jsonObject.has("department")) {
                JSONArray array = jsonObject.getJSONArray("department");
                for (int i = 0; i < array.length(); i++) {
                    holder.img_department.setImageResource(R.drawable.ic_department);
                    holder.img_department.setColorFilter(ContextCompat.getColor(context, R.color.saffron), PorterDuff.Mode.SRC_ATOP);
                    holder.txt_dept_name.setText(array.getJSONObject(i).getString("name"));
                }
            }

            // The listener captures this position's record, so a recycled row gets a fresh
            // listener for the right person; ACTION_DIAL only opens the dialer with the number
            // filled in and does not place the call.
            holder.img_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String mobile = jsonObject.getString("mobile");
                        Uri call = Uri.parse("tel:" + mobile);
                        try {
                            Intent surf = new Intent(Intent.ACTION_DIAL, call);
                            context.startActivity(surf);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class Holder {
        TextView txt_name, txt_dept_name;
        CircleImageView img_profile;
        ImageView img_department, img_mobile;
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * list is only replaced on the thread that draws the rows.
     */
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns tempList itself, which restores the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<JSONObject> filteredList = new ArrayList<>();
                for (int i = 0; i < tempList.size(); i++) {
                    try {
                        // Matching is a case-insensitive substring test on either name: the query
                        // "ram" matches first name "Ramesh" or last name "Sriram". A record whose
                        // names cannot be read is left out instead of stopping the search.
                        if (tempList.get(i).getString("first_name").toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                tempList.get(i).getString("last_name").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filteredList.add(tempList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = tempList.size();
                results.values = tempList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only stores an ArrayList of JSONObject in
            // values.
            list = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
