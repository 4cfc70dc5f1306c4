/*
 * Lists staff JSON objects as rows with the full name, the mobile number and a circular profile
 * picture loaded by Universal Image Loader. The constructor configures the ImageLoader singleton
 * before any row is bound, because displayImage needs an initialised loader. Each row is inflated
 * once, cached in a Holder in its tag, and refilled by setData for the current position.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStaffManagerAdapter extends BaseAdapter {

    Context context;
    ArrayList<JSONObject> list;
    ImageLoader imageLoader;

    public EventStaffManagerAdapter(Context context, ArrayList<JSONObject> list) {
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

        if(view==null){

            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder= new Holder();
            // Inflated only when no recycled row is passed in. Later calls reuse the Holder from
            // the tag.
            view = inflater.inflate(R.layout.item_event_staff_manager, null);
            setView(view, holder);
            view.setTag(holder);

        }else{
            holder = (Holder) view.getTag();
        }

        setData(holder, position);
        return view;

    }
    private void setView(View view, Holder holder) {

        holder.txt_name= view.findViewById(R.id.txt_name);
        holder.txt_address= view.findViewById(R.id.txt_address);
        holder.img_profile= view.findViewById(R.id.img_profile);

    }

    private void setData(Holder holder, int position) {

        JSONObject jsonObject=list.get(position);

        // The fields are set in order. A missing key stops the rest, so a missing "mobile" leaves
        // the number and picture from whatever the row showed before.
        try {
            holder.txt_name.setText(jsonObject.getString("first_name")+" "+jsonObject.getString("last_name"));
            // The second line of the row shows the "mobile" value, not an address.
            holder.txt_address.setText(jsonObject.getString("mobile"));
            // The picture loads asynchronously from the "image" URL with the profile display
            // options into the same singleton that initialize configures.
            ImageLoader.getInstance().displayImage(jsonObject.getString("image"), holder.img_profile, Utility.getUserProfileOption());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs in the constructor, before getView can call displayImage. Once the singleton is
     * configured, later init calls keep the existing configuration.
     */
    private void initialize(){

        imageLoader=ImageLoader.getInstance();
        ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(configuration);

    }

    /**
     * Caches the name, number and profile image views of one row.
     */
    private class Holder{
        TextView txt_name, txt_address;
        CircleImageView img_profile;
    }
}
