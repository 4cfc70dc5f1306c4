/*
 * Renders request records held as JSONObjects into item_all_request rows. getView reuses recycled
 * rows through a Holder kept in the view tag. setData copies each record's fields into the row,
 * formats its creation date through Utility and styles a status badge from the record's latest
 * status. A malformed record is logged, not thrown.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRequestAdapter extends BaseAdapter {
    Context context;
    /**
     * Each object is read for category, title, description, quantity, an integer comment count,
     * createdAt and a status array of objects that carry a name.
     */
    ArrayList<JSONObject> list;
    ImageLoader imageLoader;

    public AllRequestAdapter(Context c, ArrayList<JSONObject> list) {
        context = c;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_all_request, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setView(View cv, Holder holder) {
        holder.txt_category = cv.findViewById(R.id.txt_category);
        holder.txt_status = cv.findViewById(R.id.txt_status);
        holder.txt_title = cv.findViewById(R.id.txt_title);
        holder.txt_description = cv.findViewById(R.id.txt_description);
        holder.txt_date = cv.findViewById(R.id.txt_date);
        holder.txt_comment = cv.findViewById(R.id.txt_comment);
        holder.img_assign_date = cv.findViewById(R.id.img_assign_date);
        holder.img_comment = cv.findViewById(R.id.img_comment);
        holder.txt_quantity = cv.findViewById(R.id.txt_quantity);
    }

    private void setData(Holder holder, int position) {

        // Both icons get the same grey tint on every bind.
        holder.img_comment.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_assign_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

        // A missing key or wrong type throws JSONException and stops the bind at that field. Later
        // fields keep whatever the recycled row showed.
        try {
            JSONObject obj = list.get(position);
            holder.txt_category.setText(obj.getString("category"));
            holder.txt_title.setText(obj.getString("title"));
            holder.txt_description.setText(obj.getString("description"));
            holder.txt_quantity.setText(obj.getString("quantity"));
            // Appending an empty string turns the count into text. Passing the int alone to
            // setText would be taken as a string resource id.
            holder.txt_comment.setText(obj.getInt("comment") + "");
            holder.txt_date.setText(Utility.getDateTripDisplay(obj.getString("createdAt")));
            // The last element of the status array is shown as the current status: for [New,
            // DISPATCHED] the badge reads DISPATCHED. An empty array gives index -1, which throws
            // and is caught below.
            holder.txt_status.setText(obj.getJSONArray("status").getJSONObject(obj.getJSONArray("status").length() - 1).getString("name"));


            // The badge style is chosen from the text just set, ignoring case. Any status other
            // than New, DISPATCHED or Completed sets no style, so the row keeps the background and
            // colour it had before.
            if (holder.txt_status.getText().toString().equalsIgnoreCase("New"))
            {
                holder.txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_blue_5));
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.txt_blue));
            }

            else if (holder.txt_status.getText().toString().equalsIgnoreCase("DISPATCHED"))
            {
                holder.txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_saffron_5));
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.saffron));

            }

            else if (holder.txt_status.getText().toString().equalsIgnoreCase("Completed"))
            {
                holder.txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_green_5));
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.txt_green));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    private class Holder {

        TextView txt_title, txt_category, txt_description, txt_date, txt_comment, txt_status ,txt_quantity;
        ImageView img_assign_date, img_comment;

    }
}
