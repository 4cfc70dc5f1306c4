/*
 * Backs a ListView of complaints for an admin screen. It uses a view-holder tag pattern and is
 * filterable by title. setData fills each row from the complaint's JSON object and picks the
 * action button label from the complaint type. ItemFilter searches the full list kept in
 * tempComplaintList and swaps the filtered result into complaintList, which getCount, getItem and
 * getView all read. An empty query restores the full list.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminComplaintAdapter extends BaseAdapter implements Filterable {

    Context context;
    ImageLoader imageLoader;
    /**
     * A single filter instance is returned on every getFilter call.
     */
    private ItemFilter itemFilter = new ItemFilter();
    /**
     * The list currently shown; publishResults replaces it with each filter result.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    /**
     * The unfiltered source list that every search scans.
     */
    ArrayList<ComplaintModel> tempComplaintList = new ArrayList<>();

    public AdminComplaintAdapter(Context context, ArrayList<ComplaintModel> complaintList) {
        this.context = context;
        this.complaintList = complaintList;
        // Both fields start as the same caller-owned list. A filter result later replaces only
        // complaintList, so tempComplaintList keeps pointing at the full data.
        this.tempComplaintList = complaintList;
        initialize();
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so positions passed to getItem and getView index
        // complaintList, not the full list.
        return complaintList.size();
    }

    @Override
    public Object getItem(int i) {
        return complaintList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means there is no recycled row. The holder is built and tagged once per
        // inflated row, and later calls reuse it through the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            // Inflated without a parent, so the root layout's own layout params are not applied.
            view = vi.inflate(R.layout.item_complaint_with_btn, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, i);
        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_dep_name = view.findViewById(R.id.txt_dep_name);
        holder.txt_comp_status = view.findViewById(R.id.txt_comp_status);
        holder.txt_comp_name = view.findViewById(R.id.txt_comp_name);
        holder.txt_comp_des = view.findViewById(R.id.txt_comp_des);
        holder.txt_date = view.findViewById(R.id.txt_date);
        holder.txt_complete_date = view.findViewById(R.id.txt_complete_date);
        holder.txt_com_category = view.findViewById(R.id.txt_com_category);
        holder.txt_com_staff = view.findViewById(R.id.txt_com_staff);
        holder.btn_comp_process = view.findViewById(R.id.btn_comp_process);
        holder.img_assign_date = view.findViewById(R.id.img_assign_date);
        holder.img_comp_date = view.findViewById(R.id.img_comp_date);
        holder.img_staff = view.findViewById(R.id.img_staff);
        holder.ll_staff_name = view.findViewById(R.id.ll_staff_name);
        holder.txt_reopen = view.findViewById(R.id.txt_reopen);
    }

    /**
     * Resets run first because views are recycled. The type match ignores case. A type other than
     * the four below sets no text, so the row keeps its title, description and date from before.
     */
    private void setData(Holder holder, final int i) {
        holder.txt_reopen.setVisibility(View.GONE);
        // Only the "new" branch hides the staff row, and only "complete" fills the completion
        // date and icon. Department, category and staff stay empty when their array is.
        holder.ll_staff_name.setVisibility(View.VISIBLE);
        holder.txt_dep_name.setText("");
        holder.txt_com_category.setText("");
        holder.txt_com_staff.setText("");
        holder.txt_complete_date.setText("");
        holder.img_comp_date.setImageDrawable(null);
        holder.img_assign_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_comp_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_staff.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        // Read once here for the branches below; each field is still fetched by key, and a missing
        // key throws JSONException.
        JSONObject jsonObject = complaintList.get(i).getJsonObject();

        // Types are checked in the order new, pending, progress, complete. Each branch sets its
        // button label and fills title, description and date.
        if(complaintList.get(i).getComplaintType().equalsIgnoreCase("new")) {
            try {
                holder.btn_comp_process.setText(context.getResources().getString(R.string.assign));
                // Only the first element of each array is shown. An empty array leaves that text
                // view empty.
                if(jsonObject.getJSONArray("department").length() > 0) {
                    holder.txt_dep_name.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("category").length() > 0) {
                    holder.txt_com_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("staff").length() > 0) {
                    holder.txt_com_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                } else {
                    holder.ll_staff_name.setVisibility(View.GONE);
                }
                holder.txt_comp_name.setText(jsonObject.getString("title"));
                holder.txt_comp_des.setText(jsonObject.getString("description"));
                holder.txt_date.setText(jsonObject.getString("date"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(complaintList.get(i).getComplaintType().equalsIgnoreCase("pending")) {
            try {
                // Unlike the new branch, an empty staff array leaves the staff row visible with
                // empty text.
                holder.btn_comp_process.setText(context.getResources().getString(R.string.reassign));
                if(jsonObject.getJSONArray("department").length() > 0) {
                    holder.txt_dep_name.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("category").length() > 0) {
                    holder.txt_com_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("staff").length() > 0) {
                    holder.txt_com_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                }
                // Any entry in the reopen array marks the complaint as reopened. The reset at the
                // top hides this marker again for other rows.
                if(jsonObject.getJSONArray("reopen").length() > 0) {
                    holder.txt_reopen.setVisibility(View.VISIBLE);
                }
                holder.txt_comp_name.setText(jsonObject.getString("title"));
                holder.txt_comp_des.setText(jsonObject.getString("description"));
                holder.txt_date.setText(jsonObject.getString("date"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(complaintList.get(i).getComplaintType().equalsIgnoreCase("progress")) {
            try {
                // Same fields as pending, but with no reopen marker.
                holder.btn_comp_process.setText(context.getResources().getString(R.string.revise));
                if(jsonObject.getJSONArray("department").length() > 0) {
                    holder.txt_dep_name.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("category").length() > 0) {
                    holder.txt_com_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("staff").length() > 0) {
                    holder.txt_com_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                }
                holder.txt_comp_name.setText(jsonObject.getString("title"));
                holder.txt_comp_des.setText(jsonObject.getString("description"));
                holder.txt_date.setText(jsonObject.getString("date"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(complaintList.get(i).getComplaintType().equalsIgnoreCase("complete")) {
            try {
                // Completed complaints also get the completion date text.
                holder.btn_comp_process.setText(context.getResources().getString(R.string.reopen));
                if(jsonObject.getJSONArray("department").length() > 0) {
                    holder.txt_dep_name.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("category").length() > 0) {
                    holder.txt_com_category.setText(jsonObject.getJSONArray("category").getJSONObject(0).getString("name"));
                }
                if(jsonObject.getJSONArray("staff").length() > 0) {
                    holder.txt_com_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name")
                            + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                }
                holder.txt_comp_name.setText(jsonObject.getString("title"));
                holder.txt_comp_des.setText(jsonObject.getString("description"));
                holder.txt_date.setText(jsonObject.getString("date"));
                holder.txt_complete_date.setText(jsonObject.getString("completedDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed outside the try, so the completion icon is set even if a JSON key above was
            // missing.
            holder.img_comp_date.setImageResource(R.drawable.ic_calender);
        }
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private static class Holder {
        TextView txt_dep_name, txt_com_category, txt_com_staff, txt_date,
                txt_comp_name, txt_comp_des, txt_comp_status, btn_comp_process,
                txt_complete_date, txt_reopen;
        ImageView img_assign_date, img_comp_date, img_staff;
        LinearLayout ll_staff_name;
    }

    /**
     * Matches a case-insensitive substring of each complaint's "title", always scanning the full
     * list rather than the current result.
     */
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query takes the else branch and hands back the full source list
            // itself, not a copy.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ComplaintModel> tempList = new ArrayList<>();
                for (int i=0; i < tempComplaintList.size(); i++) {
                    try {
                        // Both sides are upper-cased before comparing, so the query "temple"
                        // matches the title "Temple Lights".
                        if (tempComplaintList.get(i).getJsonObject().getString("title")
                                .toUpperCase().contains(constraint.toString().toUpperCase())) {
                            tempList.add(tempComplaintList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.count = tempList.size();
                results.values = tempList;
            } else {
                results.count = tempComplaintList.size();
                results.values = tempComplaintList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Framework Filter runs this on the main thread, after performFiltering has run in the
            // background; the unchecked cast relies on performFiltering always storing an
            // ArrayList.
            complaintList = (ArrayList<ComplaintModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
