/*
 * Shows a chat conversation held as a list of string maps, laying out each message as either sent
 * or received. getItemViewType compares a message's from_id with the current user's sequence
 * number from MainApplication. onCreateViewHolder inflates the row layout for that type, and
 * onBindViewHolder hands the map to that holder's bind. Both holders show msg_body and updt_dt,
 * and the received row also shows from_id.
 */
package com.miravio.ifpomarket.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomMessageRoomAdapter extends RecyclerView.Adapter {

    private ArrayList<HashMap<String, String>> mMessageList;
    private Context mContext;
    private DBUtilities mDb;
    MainApplication mainApp;

    /**
     * The list is stored by reference, not copied, so the caller's later changes appear after a
     * notify call.
     */
    public CustomMessageRoomAdapter(Context context, ArrayList<HashMap<String, String>> messageList,DBUtilities mDb,MainApplication mainApp) {
        this.mContext = context;
        this.mMessageList = messageList;
        this.mDb = mDb;
        this.mainApp = mainApp;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        HashMap<String, String> message = mMessageList.get(position);
        // The sequence number becomes text by string concatenation before the case-insensitive
        // compare, so 42 is compared as "42". Every message map needs a from_id entry, because the
        // call is made on the value it returns.
        if (message.get("from_id").equalsIgnoreCase(mainApp.getSeqNo()+"")) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sent_msg_row, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.receive_msg_row, parent, false);
            return new ReceivedMessageHolder(view);
        }

        // Reached only for a type other than the two constants, which getItemViewType in this
        // class never returns.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> message = mMessageList.get(position);

        // Switches on the holder's own type, which is the type it was created for, so each cast
        // matches the class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    /**
     * The two view types; getItemViewType, onCreateViewHolder and onBindViewHolder all branch on
     * these values.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a message's id changes when messages are inserted above it.
        return position;
    }

    /**
     * A static class, so holders keep no reference to the adapter; bind reads only the map it is
     * given.
     */
    private static class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        Time sTime;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.msg_sent_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(HashMap<String, String> message) {
            messageText.setText(message.get("msg_body"));

            // updt_dt is shown as stored, with no date formatting.
            timeText.setText(message.get("updt_dt"));
        }
    }

    private static class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText, nameText;
        ImageView profileImage;
        Time rTime;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.msg_rec_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            nameText = (TextView) itemView.findViewById(R.id.to_nm);
        }

        void bind(HashMap<String, String> message) {
            messageText.setText(message.get("msg_body"));

            timeText.setText(message.get("updt_dt"));
            // The name field shows the sender's id (from_id) from the message map.
            nameText.setText(message.get("from_id"));
        }
    }

}
