/*
 * Binds a list of AdminTaskData into item_admin_task rows. getView inflates a row only when none
 * is recycled and caches its child views in a Holder kept as the view's tag. setData then fills
 * the row: completed tasks are dimmed with a struck-through title, and tapping the checkbox of an
 * open task reports its position through checkboxClick.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.interfac.CheckboxClick;
import com.brinodex.mymandirmyseva.model.AdminTaskData;

import java.util.ArrayList;

public class AdminTaskAdapter extends BaseAdapter {
    Context context;
    ArrayList<AdminTaskData> list;
    /**
     * Receives the tapped position. This adapter does not change the task itself, so the row only
     * changes once the receiver updates the data and the adapter is refreshed.
     */
    CheckboxClick checkboxClick;

    public AdminTaskAdapter(Context c, ArrayList<AdminTaskData> list , CheckboxClick cc) {
        context = c;
        this.list = list;
        checkboxClick=cc;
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
        // With no view to recycle, a row is inflated and its children are looked up once. A reused
        // row takes the same Holder back from its tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_admin_task, null);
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
        holder.txt_date = cv.findViewById(R.id.txt_date);
        holder.checkbox =  cv.findViewById(R.id.checkbox);
        holder.ll_main =  cv.findViewById(R.id.ll_main);
    }

    private void setData(Holder holder, final int position) {

        holder.txt_date.setText(list.get(position).getDate());

        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now, not the one it was built for.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A task whose value is 1 ignores taps, so it cannot be unchecked here. Any other
                // value counts as open.
                if(list.get(position).getCompleted() != 1)
                {
                    checkboxClick.checkCompleted(position);
                }

            }
        });

        if(list.get(position).getCompleted() == 1)
        {
            holder.ll_main.setAlpha((float) 0.5);
            holder.checkbox.setImageResource(R.drawable.checkbox);
            holder.txt_title.setText(list.get(position).getTitle());
            holder.txt_title.setPaintFlags(holder.txt_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            holder.ll_main.setAlpha((float) 1.0);
            holder.checkbox.setImageResource(R.drawable.uncheckbox);
            holder.txt_title.setText(list.get(position).getTitle());
            // Setting the flags to 0 removes any strike-through left by a completed task this row
            // showed before, and with it every other paint flag on the title.
            holder.txt_title.setPaintFlags(0x00000000);
        }

    }



    private void initialize() {

    }

    private class Holder {
        TextView txt_title,txt_date;
        ImageView checkbox;
        LinearLayout ll_main;
    }
}
