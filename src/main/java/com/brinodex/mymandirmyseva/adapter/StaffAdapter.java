/*
 * Lists staff records held as JSON objects and filters them by name. Each row shows the full name,
 * a profile picture, a category line and a dial button. The adapter keeps two lists: tempList is
 * the full set passed in, and list is what is shown. ItemFilter searches tempList and
 * publishResults swaps list to the result, so getCount, getItem and getView all follow the latest
 * filter. Rows reuse an inflated view and its Holder through the view tag, so each bind must set
 * or clear every field.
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

public class StaffAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; it starts as the same object as tempList and is replaced by each
     * published filter result.
     */
    ArrayList<JSONObject> list =new ArrayList<>();
    /**
     * Full set the filter searches; nothing here adds to or removes from it.
     */
    ArrayList<JSONObject> tempList =new ArrayList<>();
    Context context;

    ImageLoader imageLoader;
    private ItemFilter itemFilter = new ItemFilter();
    String CATEGORIES ="";

    public StaffAdapter(Context c, ArrayList<JSONObject> list) {
        this.context = c;
        this.list =list;
        // Both fields point at the caller's list. Until a filter runs, changing that list and
        // notifying changes both what is shown and what is searched.
        this.tempList =list;
        initialize();
    }

    @Override
    public int getCount() {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            view = li.inflate(R.layout.item_manager_staff_list, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        setData(holder, i);
        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_name=view.findViewById(R.id.txt_name);
        holder.txt_category_name = view.findViewById(R.id.txt_dept_name);
        holder.img_category = view.findViewById(R.id.img_department);
        holder.img_profile = view.findViewById(R.id.img_profile);
        holder.img_mobile = view.findViewById(R.id.img_mobile);
    }

    private static class Holder {
        ImageView img_category;
        CircleImageView img_profile;
        ImageView img_mobile;

        TextView txt_category_name;
        TextView txt_name;
        
    }

    private void setData(Holder holder, int position) {
        final JSONObject jsonObject = list.get(position);
        try {
            // Needs both "first_name" and "last_name"; if one is missing the outer catch skips the
            // image, category and dial setup for this bind.
            holder.txt_name.setText( jsonObject.getString("first_name")+" "+jsonObject.getString("last_name"));

            // An empty "image" skips loading and shows the placeholder, dropping a load still
            // running for a recycled row.
            if(!jsonObject.getString("image").equals("")){
                ImageLoader.getInstance().displayImage(jsonObject.getString("image"), holder.img_profile, Utility.getUserProfileOption());
            }else{
                ImageLoader.getInstance().cancelDisplayTask(holder.img_profile);
                holder.img_profile.setImageResource(R.drawable.ic_profile);
            }

            // Cleared first because a recycled row may still show the previous person's category.
            holder.txt_category_name.setText("");
            holder.img_category.setImageDrawable(null);
            if(jsonObject.has("category")){
                JSONArray category = jsonObject.getJSONArray("category");
                // Each category overwrites the same text view, so only the last entry's name is
                // shown. With no category or an empty array the view stays cleared as above.
                for(int j=0; j<category.length(); j++){
                    holder.txt_category_name.setText(category.getJSONObject(j).getString("name"));
                    holder.img_category.setImageResource(R.drawable.ic_comp_category);
                    holder.img_category.setColorFilter(ContextCompat.getColor(context, R.color.saffron), PorterDuff.Mode.SRC_ATOP);
                }
            }

            // The number is read on each tap. ACTION_DIAL only fills in the dialer and places no
            // call.
            holder.img_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String mobile = jsonObject.getString("mobile");
                        Uri u = Uri.parse("tel:" +mobile );
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, u);
                            context.startActivity(intent);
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

    private void initialize() {
        // Runs in the constructor, so the shared loader is initialised before any row calls
        // displayImage.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text hands back the full list, which clears the filter.
            if (constraint != null && constraint.length() > 0) {
                // case-insensitive match on first or last name
                ArrayList<JSONObject> filterData = new ArrayList<>();
                for (int i = 0; i < tempList.size(); i++) {
                    try {
                        // The || short-circuits, so a record missing only "last_name" is kept when
                        // its first name matches, while one missing "first_name" throws and is
                        // left out. Example: "an" matches "Anita" or "Khan".
                        if (tempList.get(i).getString("first_name").toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                tempList.get(i).getString("last_name").toUpperCase().contains(constraint.toString().toUpperCase()) ) {
                            filterData.add(tempList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.count = filterData.size();
                results.values = filterData;
            } else {
                results.count = tempList.size();
                results.values = tempList;
            }
            return results;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; list is replaced rather than edited, so tempList stays whole
            // for the next search.
            list = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }

    }
}
