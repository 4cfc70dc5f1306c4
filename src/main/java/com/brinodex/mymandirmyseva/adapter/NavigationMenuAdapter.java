/*
 * Fills a navigation drawer list from NavigationMenuModel items, each giving a title, an icon
 * resource and a value text. An item whose clicked flag is set gets a saffron title and icon tint,
 * and every other item is drawn in black. The flag is read at bind time, so the highlight moves
 * only when the models are updated and the adapter is refreshed. Row views are recycled through a
 * Holder stored in the view tag.
 */
package com.brinodex.mymandirmyseva.adapter;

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
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.NavigationMenuModel;

import java.util.ArrayList;

public class NavigationMenuAdapter extends BaseAdapter {
    Context context;
    ArrayList<NavigationMenuModel> list;
    ImageLoader imageLoader;

    public NavigationMenuAdapter(Context context, ArrayList<NavigationMenuModel> list) {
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
        Holder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();

            view = inflater.inflate(R.layout.item_navigation_menu, null);

            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }

    private void setView(View v, Holder holder) {
        holder.btn_title = v.findViewById(R.id.btn_title);
        holder.img_icon = v.findViewById(R.id.img_icon);
        holder.txt_value = v.findViewById(R.id.txt_value);
    }

    private void setData(Holder holder, int position) {
        // Color and tint are set in both branches because a recycled row may come from the other
        // state; the text and icon lines are the same in each.
        if (list.get(position).getClicked()) {
            // SRC_ATOP paints the tint over the icon's visible pixels while keeping its shape from
            // the drawable's alpha.
            holder.img_icon.setColorFilter(ContextCompat.getColor(context, R.color.saffron), PorterDuff.Mode.SRC_ATOP);
            holder.btn_title.setTextColor(context.getResources().getColor(R.color.saffron));
            holder.btn_title.setText(list.get(position).getBtn_title());
            holder.img_icon.setImageResource(list.get(position).getImg_icon());
            holder.txt_value.setText(list.get(position).getTxt_value());
        } else {
            holder.img_icon.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_ATOP);
            holder.btn_title.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_title.setText(list.get(position).getBtn_title());
            holder.img_icon.setImageResource(list.get(position).getImg_icon());
            holder.txt_value.setText(list.get(position).getTxt_value());
        }
    }

    /**
     * Holds the three child views found once per inflated row so later binds skip findViewById.
     */
    private static class Holder {
        TextView btn_title, txt_value;
        ImageView img_icon;
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }
}
