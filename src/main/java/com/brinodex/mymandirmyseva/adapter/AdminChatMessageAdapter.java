/*
 * Shows a chat conversation in a RecyclerView and picks an incoming or outgoing row layout for
 * each message from the model's getIsYou value, which also serves as the view type. Both holders
 * fill their rows from the message's JSON object. Each shows a day header above the first message
 * and above any message whose getDate differs from the message before it. Tapping a document row
 * passes the raw attachment string to the DownloadItemClickListener. The list is kept by
 * reference, so changes the caller makes to it only appear once the adapter is notified.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.interfac.DownloadItemClickListener;
import com.brinodex.mymandirmyseva.model.ChatModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;

public class AdminChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    DownloadItemClickListener downloadItemClickListener;

    /**
     * View-type values compared against getIsYou. Only 1 selects the incoming layout, and every
     * other value, not just 2, falls through to the outgoing one.
     */
    public static final int MESSAGE_TYPE_IN = 1;
    public static final int MESSAGE_TYPE_OUT = 2;
    /**
     * Replaced in the constructor by the caller's list, so both sides share one ArrayList
     * instance.
     */
    public ArrayList <ChatModel> list = new ArrayList<>();
    ImageLoader imageLoader;

    public AdminChatMessageAdapter(Context context,
                                   ArrayList<ChatModel> list,
                                   DownloadItemClickListener downloadItemClickListener) {
        this.list = list;
        this.context = context;
        this.downloadItemClickListener = downloadItemClickListener;
        // Must run after context is assigned, because initialize builds the loader configuration
        // from it.
        initialize();
    }

    private void initialize() {
        // Fetches the process-wide ImageLoader singleton and configures it with defaults each time
        // an adapter is constructed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Any type other than MESSAGE_TYPE_IN, including unexpected values, gets the outgoing row.
        if (type == MESSAGE_TYPE_IN) {
            return new MessageInViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_in, viewGroup, false));
        } else {
            return new MessageOutViewHolder(LayoutInflater.from(context).inflate(R.layout.row_chat_out, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This cast matches the holder that onCreateViewHolder built, because getItemViewType
        // returns the same getIsYou value for this position.
        if (list.get(position).getIsYou() == MESSAGE_TYPE_IN) {
            ((MessageInViewHolder) holder).bind(position);
        } else {
            ((MessageOutViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getIsYou();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for the incoming layout; its binding logic is the same as the outgoing holder's.
     */
    private class MessageInViewHolder extends RecyclerView.ViewHolder {
        TextView txt_msg, txt_date, txt_name, txt_temple, txt_doc_name, txt_day_date;
        CircleImageView imgv_profile;
        FrameLayout fl_header_date;
        LinearLayout ll_doc;

        MessageInViewHolder(View view) {
            super(view);
            txt_msg = view.findViewById(R.id.txt_msg);
            txt_date = view.findViewById(R.id.txt_date);
            txt_name = view.findViewById(R.id.txt_name);
            txt_temple = view.findViewById(R.id.txt_temple);
            txt_doc_name = view.findViewById(R.id.txt_doc_name);
            imgv_profile = view.findViewById(R.id.imgv_profile);
            ll_doc = view.findViewById(R.id.ll_doc);
            fl_header_date = view.findViewById(R.id.fl_header_date);
            txt_day_date = view.findViewById(R.id.txt_day_date);
        }

        /**
         * Rows are recycled, so every visibility is set in both directions here rather than
         * relying on the layout's defaults.
         */
        void bind(final int position) {
            try {
                if(list.get(position).getJsonObject().getString("comment").equals("")) {
                    txt_msg.setVisibility(View.GONE);
                } else {
                    txt_msg.setText(list.get(position).getJsonObject().getString("comment"));
                    txt_msg.setVisibility(View.VISIBLE);
                }
                if(list.get(position).getJsonObject().getString("attachment").equals("")) {
                    ll_doc.setVisibility(View.GONE);
                } else {
                    // Shows only the part after the last slash, so "files/2/receipt.pdf" becomes
                    // "receipt.pdf". A string with no slash gives lastIndexOf -1, plus one is 0,
                    // so the whole string is shown.
                    txt_doc_name.setText(list.get(position).getJsonObject()
                            .getString("attachment").substring(list.get(position)
                                    .getJsonObject().getString("attachment").lastIndexOf("/")+1));
                    ll_doc.setVisibility(View.VISIBLE);
                }
                txt_date.setText(list.get(position).getJsonObject().getString("date"));
                txt_name.setText(list.get(position).getJsonObject().getString("name"));
                txt_temple.setText("("+list.get(position).getJsonObject().getString("templeName")+")");
                imageLoader.displayImage(list.get(position).getJsonObject().getString("image"), imgv_profile);
                // The header depends on the neighbouring item. With dates A, A, B it is shown at
                // position 0, hidden at 1, and shown at 2 with B.
                if(position == 0) {
                    txt_day_date.setText(list.get(position).getDate());
                    fl_header_date.setVisibility(View.VISIBLE);
                } else {
                    if(list.get(position-1).getDate().equals(list.get(position).getDate())) {
                        fl_header_date.setVisibility(View.GONE);
                    } else {
                        txt_day_date.setText(list.get(position).getDate());
                        fl_header_date.setVisibility(View.VISIBLE);
                    }
                }
                // The listener is replaced on every bind and captures the position from that bind,
                // so a tap reads the attachment of the message bound at that moment.
                ll_doc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            downloadItemClickListener.onLinkClick(list.get(position).getJsonObject().getString("attachment"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for the outgoing layout. It reads the same JSON keys and applies the same header and
     * attachment rules as the incoming holder.
     */
    private class MessageOutViewHolder extends RecyclerView.ViewHolder {
        TextView txt_msg, txt_date, txt_name, txt_temple, txt_doc_name, txt_day_date;
        CircleImageView imgv_profile;
        FrameLayout fl_header_date;
        LinearLayout ll_doc;

        MessageOutViewHolder(View view) {
            super(view);
            txt_msg = view.findViewById(R.id.txt_msg);
            txt_date = view.findViewById(R.id.txt_date);
            txt_name = view.findViewById(R.id.txt_name);
            txt_temple = view.findViewById(R.id.txt_temple);
            txt_doc_name = view.findViewById(R.id.txt_doc_name);
            imgv_profile = view.findViewById(R.id.imgv_profile);
            ll_doc = view.findViewById(R.id.ll_doc);
            fl_header_date = view.findViewById(R.id.fl_header_date);
            txt_day_date = view.findViewById(R.id.txt_day_date);
        }

        void bind(final int position) {
            try {
                if(list.get(position).getJsonObject().getString("comment").equals("")) {
                    txt_msg.setVisibility(View.GONE);
                } else {
                    txt_msg.setText(list.get(position).getJsonObject().getString("comment"));
                    txt_msg.setVisibility(View.VISIBLE);
                }
                // An empty attachment hides the whole document row, so the click listener set
                // below has nothing visible to receive taps.
                if(list.get(position).getJsonObject().getString("attachment").equals("")) {
                    ll_doc.setVisibility(View.GONE);
                } else {
                    txt_doc_name.setText(list.get(position).getJsonObject()
                            .getString("attachment").substring(list.get(position)
                                    .getJsonObject().getString("attachment").lastIndexOf("/")+1));
                    ll_doc.setVisibility(View.VISIBLE);
                }
                txt_date.setText(list.get(position).getJsonObject().getString("date"));
                txt_name.setText(list.get(position).getJsonObject().getString("name"));
                txt_temple.setText("("+list.get(position).getJsonObject().getString("templeName")+")");
                imageLoader.displayImage(list.get(position).getJsonObject().getString("image"), imgv_profile);
                if(position == 0) {
                    txt_day_date.setText(list.get(position).getDate());
                    fl_header_date.setVisibility(View.VISIBLE);
                } else {
                    // Compares with the previous list item whatever its direction, so an in and an
                    // out message on the same day share one header.
                    if(list.get(position-1).getDate().equals(list.get(position).getDate())) {
                        fl_header_date.setVisibility(View.GONE);
                    } else {
                        txt_day_date.setText(list.get(position).getDate());
                        fl_header_date.setVisibility(View.VISIBLE);
                    }
                }
                ll_doc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            downloadItemClickListener.onLinkClick(list.get(position).getJsonObject().getString("attachment"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
