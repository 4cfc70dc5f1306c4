/*
 * Supplies a RecyclerView with one row per string in complaintList, inflating the item_comp layout
 * and keeping its txt_dep_name view in each holder. onBindViewHolder has an empty body. Rows
 * therefore show only the layout's own content, and the strings set just the row count.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.mymandirmyseva.R;

import java.util.ArrayList;

public class TempRVAdapter extends RecyclerView.Adapter<TempRVAdapter.ViewHolder> {

    Context context;
    /**
     * Only its size is read; no row is bound from its strings.
     */
    ArrayList<String> complaintList;

    public TempRVAdapter(Context context, ArrayList<String> complaintList) {
        this.context = context;
        this.complaintList = complaintList;
    }

    @Override
    public TempRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comp, parent, false);
        return new TempRVAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }

    @Override
    public void onBindViewHolder(TempRVAdapter.ViewHolder holder, final int position) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_dep_name;

        public ViewHolder(View itemView) {
            super(itemView);

            // Looked up once per holder, so later binds can reuse the reference without searching
            // the view tree.
            txt_dep_name = itemView.findViewById(R.id.txt_dep_name);
        }
    }

}
