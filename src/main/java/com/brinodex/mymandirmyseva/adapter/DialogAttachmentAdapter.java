/*
 * Binds DialogAttachmentModel entries to rows that each show a drawable icon beside a title. Each
 * row is inflated only when no recycled view is supplied. Its two views are cached in a Holder
 * kept in the view tag, and setData rewrites both on every call.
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
import com.brinodex.mymandirmyseva.model.DialogAttachmentModel;

import java.util.ArrayList;

public class DialogAttachmentAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this empty list with the one passed in, so the adapter shows the
     * caller's list.
     */
    ArrayList<DialogAttachmentModel> list = new ArrayList<>();
    ImageLoader imageLoader;
    public DialogAttachmentAdapter(Context context, ArrayList<DialogAttachmentModel> list) {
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
        // A recycled row brings its Holder in its tag, so it is not inflated again.
        Holder holder;
        if(view==null){
            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder= new Holder();
            view = inflater.inflate(R.layout.dialog_item_attachment, null);
            setView(view, holder);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }
    private void setView(View view, Holder holder) {
        holder.img_icon = view.findViewById(R.id.img_icon);
        holder.txt_title = view.findViewById(R.id.txt_title);
    }

    private void setData(Holder holder, int position) {

        // getImg_icon is handed to setImageResource, so it must be a drawable resource id.
        holder.img_icon.setImageResource(list.get(position).getImg_icon());
        holder.txt_title.setText(list.get(position).getTxt_title());

    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }
    /**
     * Caches one row's icon and title views.
     */
    private static  class Holder{
        TextView txt_title;
        ImageView img_icon;
    }
}
