/*
 * Shows a checklist of people, each row holding a name read from an IdModel's JSON and a checkbox
 * image that mirrors that model's select flag. Tapping a row flips the flag on the model object
 * itself and redraws the list, so the selection lives in the list passed to the constructor and is
 * seen by whoever holds that list. Rows are recycled through a Holder kept in the view tag.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.interfac.CheckboxClick;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.util.ArrayList;

import org.json.JSONException;

public class MultiSelectDialogAdapter extends BaseAdapter {
    Context context;
    /**
     * Shared with the caller; the adapter changes only the select flag of its items, never the
     * list's size or order.
     */
    ArrayList<IdModel> list;
    CheckboxClick checkboxClick;

    public MultiSelectDialogAdapter(Context context, ArrayList<IdModel> list) {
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
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();

            view = inflater.inflate(R.layout.item_multi_select_dialog, null);

            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }

    private void setView(View v, Holder holder) {
        holder.txt_title = v.findViewById(R.id.txt_title);
        holder.checkbox = v.findViewById(R.id.checkbox);
        holder.ll_main = v.findViewById(R.id.ll_main);
    }

    private void setData(Holder holder, final int position) {
        try {
            // A missing name key leaves the title empty. The checkbox state below is still
            // bound.
            holder.txt_title.setText(list.get(position).getJsonObject().getString("first_name") + " " +
                    list.get(position).getJsonObject().getString("last_name"));
        } catch (JSONException e) {
            e.printStackTrace();
            holder.txt_title.setText("");
        }
        // Both branches set an image so a recycled row never keeps another person's checkbox
        // state.
        if (list.get(position).isSelect()) {
            holder.checkbox.setImageResource(R.drawable.checkbox);
        } else {
            holder.checkbox.setImageResource(R.drawable.uncheckbox);
        }
        // The whole row is the tap target, not just the checkbox; notifyDataSetChanged rebinds
        // every row so the checkbox picture follows the new flag.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isSelect()) {
                    list.get(position).setSelect(false);
                } else {
                    list.get(position).setSelect(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    private class Holder {
        TextView txt_title;
        ImageView checkbox;
        LinearLayout ll_main;
    }

    private void initialize() {
    }
}
