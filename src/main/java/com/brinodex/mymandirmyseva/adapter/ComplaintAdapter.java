/*
 * Lists complaints in item_comp rows and filters them by title; each ComplaintModel wraps a
 * JSONObject and a type. setData first resets the row's optional fields, then fills the title,
 * description, date, first department and category, a reopen marker and, for completed complaints,
 * a completion date. complaintList is what the widget shows and tempComplaintList is the full set.
 * ItemFilter builds subsets from the full set, and publishResults swaps them in.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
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
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * The empty initial lists are replaced in the constructor, which points both fields at the
     * same list the caller passed.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    /**
     * Stays the unfiltered set that every search reads from, since the filter reassigns only
     * complaintList.
     */
    ArrayList<ComplaintModel> tempComplaintList = new ArrayList<>();
    ImageLoader imageLoader;
    private ItemFilter itemFilter = new ItemFilter();

    public ComplaintAdapter(Context context, ArrayList<ComplaintModel> complaintList) {
        this.context = context;
        this.complaintList = complaintList;
        this.tempComplaintList = complaintList;
        initialize();
    }

    @Override
    public int getCount() {
        return complaintList.size();
    }

    @Override
    public Object getItem(int i) {
        return complaintList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the list shown now, so it changes when a filter is applied.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_comp, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setView(View cv, Holder holder) {
        holder.txt_dep_name = cv.findViewById(R.id.txt_dep_name);
        holder.txt_com_category = cv.findViewById(R.id.txt_com_category);
        holder.txt_comp_name = cv.findViewById(R.id.txt_comp_name);
        holder.txt_comp_des = cv.findViewById(R.id.txt_comp_des);
        holder.txt_date = cv.findViewById(R.id.txt_date);
        holder.txt_complete_date = cv.findViewById(R.id.txt_complete_date);
        holder.img_assign_date = cv.findViewById(R.id.img_assign_date);
        holder.img_comp_date = cv.findViewById(R.id.img_comp_date);
        holder.txt_reopen = cv.findViewById(R.id.txt_reopen);
    }

    private void setData(Holder holder, final int position) {

        // The reopen marker starts hidden on every bind, so a recycled row does not show it for a
        // complaint that was never reopened.
        holder.txt_reopen.setVisibility(View.GONE);
        // Department, category and the completion date and icon are cleared the same way, so a
        // row keeps none of them from the complaint it showed before.
        holder.txt_dep_name.setText("");
        holder.txt_com_category.setText("");
        holder.txt_complete_date.setText("");
        holder.img_comp_date.setImageDrawable(null);

        // Both date icons get the same grey tint on every bind. img_comp_date keeps the tint after
        // its drawable is swapped below.
        holder.img_comp_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_assign_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);


        // A missing key or wrong type throws JSONException and ends the bind there. Fields after
        // that point keep the recycled view's values, or stay cleared if reset above.
        try {
            // The JSON is read from the model at this position, which after filtering is an entry
            // of the filtered list.
            JSONObject jsonObject = complaintList.get(position).getJsonObject();

            holder.txt_comp_name.setText(jsonObject.getString("title"));
            holder.txt_comp_des.setText(jsonObject.getString("description"));
            // The date string is shown as stored, without reformatting.
            holder.txt_date.setText(jsonObject.getString("date"));

            // Only the first department's name is shown. With an empty array the text stays
            // empty. The same applies to category below.
            if(jsonObject.getJSONArray("department").length()>0)
            holder.txt_dep_name.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));

            if(jsonObject.getJSONArray("category").length()>0)
            holder.txt_com_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));

            // Any non-empty reopen array shows the marker; the number of entries is not shown. If
            // the reopen key is missing, the throw here comes before the completion date, so that
            // date is never shown.
            if(jsonObject.getJSONArray("reopen").length()>0)
            {
                holder.txt_reopen.setVisibility(View.VISIBLE);
            }

            // "completedDate" is read only when the type is "complete", matched
            // case-insensitively. For other types txt_complete_date and img_comp_date stay
            // cleared.
            if (complaintList.get(position).getComplaintType().equalsIgnoreCase("complete")) {
                holder.txt_complete_date.setText(jsonObject.getString("completedDate"));
                // The calendar icon is set only together with the completion date. If
                // completedDate is missing, the throw comes first and the icon stays cleared.
                holder.img_comp_date.setImageResource(R.drawable.ic_calender);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    private static class Holder {

        TextView txt_comp_name, txt_com_category, txt_comp_des, txt_date, txt_complete_date, txt_dep_name,txt_reopen;
        ImageView img_assign_date, img_comp_date;

    }

    public Filter getFilter() {
        return itemFilter;
    }

    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps complaints whose title contains it, compared upper-cased:
            // "leak" matches "Water Leak". A complaint with no title is logged and left out.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ComplaintModel> filterList = new ArrayList<ComplaintModel>();
                for (int i = 0; i < tempComplaintList.size(); i++) {
                    try {
                        if ((tempComplaintList.get(i).getJsonObject().getString("title").toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(tempComplaintList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                // A null or empty query brings back the whole list.
                filterResults.count = tempComplaintList.size();
                filterResults.values = tempComplaintList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only complaintList is reassigned, so getCount, getItem and getView then work on the
            // filtered subset.
            complaintList = (ArrayList<ComplaintModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
