/*
 * Shows dashboard tiles for staff, each with an icon resource, a name and a count taken from a
 * StaffDashboardModel. The count label is hidden when the model's value is the string "0", and
 * shown with that text otherwise. Rows reuse an inflated view and its Holder through the view tag,
 * so every bind sets each field again.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.StaffDashboardModel;

import java.util.ArrayList;

public class StaffDashBoardAdapter  extends BaseAdapter {

    ArrayList<StaffDashboardModel> list =new ArrayList<>();
    Context context;
    ImageLoader imageLoader;

    public StaffDashBoardAdapter(Context c, ArrayList<StaffDashboardModel> list) {
        this.context = c;
        this.list =list;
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
            view = li.inflate(R.layout.item_staff_dashboard, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        setData(holder, i);
        return view;
    }

    private void setView(View view, Holder holder) {
        holder.img_icon = view.findViewById(R.id.img_icon);
        holder.txt_name = view.findViewById(R.id.txt_name);
        holder.txt_value = view.findViewById(R.id.txt_value);
    }

    private static class Holder {
        TextView txt_name,txt_value;
        ImageView img_icon;
    }

    private void setData(Holder holder, final int position) {
        holder.txt_value.setVisibility(View.GONE);
        // getImg() is used as a drawable resource id, not a URL.
        holder.img_icon.setImageResource(list.get(position).getImg());
        holder.txt_name.setText(list.get(position).getName());
        // This is a string comparison: only exactly "0" hides the count. "00" shows as text, ""
        // shows an empty visible label, and a null value throws.
        if(list.get(position).getValue().equals("0")){
            holder.txt_value.setVisibility(View.GONE);
        }else {
            holder.txt_value.setVisibility(View.VISIBLE);
            holder.txt_value.setText(list.get(position).getValue());
        }
    }

    private void initialize() {
        // Only fetches the shared loader instance; setData loads no remote images.
        imageLoader = ImageLoader.getInstance();
    }
}
