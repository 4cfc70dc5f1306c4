/*
 * Shows dashboard tiles built from DashBoardModel entries, each with a title, a drawable icon and
 * an optional count badge. A tile is inflated only when no recycled view is passed in. Its four
 * child views are cached in a Holder stored in the view tag. setData then rebinds the title, the
 * icon and the badge visibility on every call, so a reused tile never keeps the previous item's
 * values.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.DashBoardModel;

import java.util.ArrayList;

public class DashBoardAdapter extends BaseAdapter {

    ArrayList<DashBoardModel> list;
    Context context;
    ImageLoader imageLoader;

    public DashBoardAdapter(Context context, ArrayList<DashBoardModel> list) {
        this.context = context;
        this.list = list;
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
        // The list supplies a recycled tile when one scrolls off, and its cached Holder is reused
        // instead of inflating and searching the layout again.
        Holder holder;
        if(view==null){
            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder= new Holder();
            view = inflater.inflate(R.layout.item_dashboard, null);
            setView(view, holder);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }
    private void setView(View view, Holder holder) {
        holder.txt_title= (TextView)view.findViewById(R.id.txt_title);
        holder.img_icon= (ImageView)view.findViewById(R.id.img_icon);
        holder.txt_total_count= (TextView)view.findViewById(R.id.txt_total_count);
        holder.fl_count= (FrameLayout) view.findViewById(R.id.fl_count);
    }

    private void setData(Holder holder, int position) {

        holder.txt_title.setText(list.get(position).getName());
        // getImg is passed to setImageResource, so each model must hold a drawable resource id,
        // not a URL or path.
        holder.img_icon.setImageResource(list.get(position).getImg());
        // The tile is matched by its displayed text against the assign_complaints string resource,
        // so renaming that string changes which tile gets the badge. Other tiles hide it, since a
        // recycled tile may still show it.
        if(list.get(position).getName().equals(context.getResources().getString(R.string.assign_complaints))) {
            // The count is compared as a string. "0" hides the badge, and "7" shows it with the
            // text "7". Any other text, even "00", is shown as given.
            if (list.get(position).getCount().equals("0")) {
                holder.fl_count.setVisibility(View.GONE);

            } else {
                holder.fl_count.setVisibility(View.VISIBLE);
                holder.txt_total_count.setText(list.get(position).getCount());
            }
        } else {
            holder.fl_count.setVisibility(View.GONE);
        }

    }

    private void initialize(){
        imageLoader=ImageLoader.getInstance();
    }
    /**
     * Caches the title, count text, icon and badge frame of one tile.
     */
    private static  class Holder{
        TextView txt_title,txt_total_count;
        ImageView img_icon;
        FrameLayout fl_count;

    }
}
