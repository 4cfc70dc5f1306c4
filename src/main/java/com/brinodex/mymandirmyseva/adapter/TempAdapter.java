/*
 * Serves DashBoardModel items to a list widget by position. Count, item and id come straight from
 * list. getView keeps a Holder in the view tag for reuse, while setView and setData have empty
 * bodies, so no row content is set.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.model.DashBoardModel;

import java.util.ArrayList;

public class TempAdapter  extends BaseAdapter {

    /**
     * Starts empty and is set by no constructor or method in this class, so getCount returns 0
     * unless the field is assigned from the same package.
     */
    ArrayList<DashBoardModel> list =new ArrayList<>();
    Context context;

    ImageLoader imageLoader;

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
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        setData(holder, i);
        return view;
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    private void setView(View view, Holder holder) {
    }

    private static class Holder {
        TextView txt_title;
    }

    private void setData(Holder holder, int position) {
    }
}
