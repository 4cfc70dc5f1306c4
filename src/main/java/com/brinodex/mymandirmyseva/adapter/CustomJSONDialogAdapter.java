/*
 * Fills a list-style view with one text row per IdModel, taking each row's label from that model's
 * JSON object. getView inflates a row only when it is not handed a recycled view. It stores the
 * row's TextView in a Holder kept in the view tag, and setData then writes the label for the
 * current position. The model's list name decides which JSON keys form the label.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJSONDialogAdapter extends BaseAdapter {

    Context context;
    ArrayList<IdModel> list;
    ImageLoader imageLoader;
    public CustomJSONDialogAdapter(Context context, ArrayList<IdModel> list) {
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
        // A non-null view is a recycled row whose Holder was attached when it was first inflated,
        // so it is not inflated again.
        Holder holder;
        if(view==null){
            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder= new Holder();
            view = inflater.inflate(R.layout.custom_dialog_item_select_category, null);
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
    }

    /**
     * If a key is missing, the JSONException is caught and printed, and the TextView keeps
     * whatever it already showed.
     */
    private void setData(Holder holder, int position) {

        JSONObject jsonObject=list.get(position).getJsonObject();


        try {

            // Department and category rows show "name". Any other list name builds a person's
            // name, so first_name "Ravi" and last_name "Shah" give "Ravi Shah".
            if (list.get(position).getListName().equals("department")||list.get(position).getListName().equals("category")){
                holder.txt_title.setText(jsonObject.getString("name"));
            }else{
                holder.txt_title.setText(jsonObject.getString("first_name")+" "+jsonObject.getString("last_name"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initialize(){
        imageLoader=ImageLoader.getInstance();
    }
    /**
     * Holds the row's TextView so that rebinding a recycled row skips findViewById.
     */
    private static  class Holder{
        TextView txt_title;

    }
}
