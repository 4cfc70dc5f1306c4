/*
 * Fills a dialog's list with one custom_dialog_item_select_category row per DialogModel, showing
 * only its getCategoty text. Rows are recycled through a Holder kept in the view tag, so each view
 * is inflated and its title looked up only once.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.DialogModel;

import java.util.ArrayList;

public class CustomDialogAdapter extends BaseAdapter {
    Context context;
    ArrayList<DialogModel> list;
    ImageLoader imageLoader;

    public CustomDialogAdapter(Context c, ArrayList<DialogModel> list) {
        context = c;
        this.list = list;
        initialize();
    }

    @Override
    public int getCount() {
        // The count follows the list object the caller passed, so changes to that list appear once
        // the widget is notified.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay with an entry if the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.custom_dialog_item_select_category, null);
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

    }

    private void setData(Holder holder, final int position) {

        // The text is set again on every bind, so a recycled row always shows the category at its
        // current position.
        holder.txt_title.setText(list.get(position).getCategoty());

    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    private static class Holder {
        TextView txt_title;

    }
}
