/*
 * Binds a list of event JSON objects to list rows, each showing title, location, formatted date
 * and time, and a day countdown. getView inflates the row layout only when no recycled view is
 * offered and caches its child views in a Holder stored as the view's tag. setData then fills that
 * holder from the JSON object at the given position. A negative remaining count blanks the
 * countdown and gives the card the disabled colour.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewEventListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied, so later changes the caller makes to it are what getCount and
     * setData see.
     */
    ArrayList<JSONObject> list;
    ImageLoader imageLoader;

    public ViewEventListAdapter(Context context, ArrayList<JSONObject> list){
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; otherwise the holder saved in the tag is reused and no
        // findViewById calls repeat.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = vi.inflate(
                    R.layout.item_view_event_list, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every view the holder shows must be reset here,
        // or a recycled row keeps the previous item's text and colour.
        setData(holder, position);
        return convertView;
    }

    /**
     * Each id must exist in item_view_event_list, or setData will call methods on a null view.
     */
    private void setView(View itemView, Holder holder){
        holder.txt_title = itemView.findViewById(R.id.txt_title);
        holder.txt_location = itemView.findViewById(R.id.txt_location);
        holder.txt_date = itemView.findViewById(R.id.txt_date);
        holder.txt_time = itemView.findViewById(R.id.txt_time);
        holder.img_assign_date = itemView.findViewById(R.id.img_assign_date);
        holder.img_comment = itemView.findViewById(R.id.img_comment);
        holder.img_location = itemView.findViewById(R.id.img_location);
        holder.cardMain = itemView.findViewById(R.id.cardMain);

        holder.txt_remaining = itemView.findViewById(R.id.txt_remaining);
        holder.txt_remaining_post = itemView.findViewById(R.id.txt_remaining_post);

    }

    private void setData(Holder holder, int position){
        // The icon tint is reapplied on every bind, not only at inflation.
        holder.img_comment.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_assign_date.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        holder.img_location.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

        // A missing or mistyped key throws JSONException, which is only printed; views set before
        // the failing key keep their new values and the rest keep what the recycled row or layout
        // showed.
        try{
            JSONObject mainObject  = list.get(position);

            holder.txt_title.setText(mainObject.getString("title"));
            holder.txt_location.setText(mainObject.getString("location"));
            holder.txt_time.setText(Utility.getTimeDisplay(mainObject.getString("time")));
            holder.txt_date.setText(Utility.getDateEventDisplay(mainObject.getString("date")));

            // remaining selects the wording: 0 shows the Today string with an empty suffix, 1
            // shows "1 " plus the singular string, 3 shows "3 " plus the plural string, and any
            // negative value blanks both texts and switches the card to the disabled colour.
            if(mainObject.getInt("remaining") >= 0){
                if(mainObject.getInt("remaining") == 0){
                    holder.txt_remaining.setText(context.getString(R.string.Today));
                    holder.txt_remaining_post.setText("");
                }else if(mainObject.getInt("remaining") == 1){
                    holder.txt_remaining.setText(mainObject.getInt("remaining") + " ");
                    holder.txt_remaining_post.setText(context.getString(R.string.DayRemaining));
                }else{
                    holder.txt_remaining.setText(mainObject.getInt("remaining") + " ");
                    holder.txt_remaining_post.setText(context.getString(R.string.DaysRemaining));
                }
                // White is set explicitly so that a recycled row that was shown disabled is
                // restored.
                holder.cardMain.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }else{
                holder.txt_remaining.setText("");
                holder.txt_remaining_post.setText("");
                holder.cardMain.setCardBackgroundColor(context.getResources().getColor(R.color.disable_color));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void initialize(){
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Holds the looked-up child views of one row; stored as that row's tag.
     */
    private class Holder{
        TextView txt_title, txt_location, txt_date, txt_time, txt_remaining, txt_remaining_post;
        ImageView img_assign_date, img_location, img_comment;
        CardView cardMain;
    }
}
