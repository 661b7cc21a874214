/*
 * A RecyclerView adapter that lists records (customer, item and category, quantity, address,
 * update time) under date cards, with the distance from the customer device's location and a
 * message button that broadcasts the row. The constructor reads the device latitude and longitude
 * once from the customer object held by the application. Binding compares each row's updt_ts with
 * the previous displayed row's day to decide whether to hide the date card, so rows from the same
 * day share a card only when they are adjacent. The filter swaps the displayed list, and getList
 * returns it.
 */
package com.miravio.ifpomarket.ifpoext;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomProcpectsClientListAdapter extends RecyclerView.Adapter<CustomProcpectsClientListAdapter.MyViewHolder> implements Filterable
{
    private List<HashMap<String, String>> mArrayList;
    private List<HashMap<String, String>> mFilteredList;
    /**
     * The customer object is read once, when the adapter is constructed.
     */
    private JSONObject  jObjCust;
    // -1 marks an unknown device location
    private double lat=-1,lon=-1;
    private Context ctx;
    private MainApplication mainApp;
    /**
     * This is the action used for the message-button broadcast.
     */
    private String broadcastStr;
    public CustomProcpectsClientListAdapter(List<HashMap<String, String>> arrayList,String broadcastStr,Context ctx,MainApplication mainApp) {
        mArrayList = arrayList;
        // This is the same object, not a copy, so changes to the passed list show until the first
        // filter runs.
        mFilteredList = arrayList;
        this.broadcastStr=broadcastStr;
        this.ctx=ctx;
        this.mainApp=mainApp;
        jObjCust = mainApp.getJoBJCustomer();
        JSONObject dvcDtls= Util.parseJSONObject(jObjCust,"dvc_dtls");
        // The coordinates are copied as doubles, so later changes to the customer object do not
        // reach this adapter.
        lat= Util.parseDouble(dvcDtls,"lat");
        lon= Util.parseDouble(dvcDtls,"lon");
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).inflate(R.layout.ifpo_row_client, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HashMap<String, String> rowData = mFilteredList.get(position);

        holder.str=rowData.get("item_nm");
        holder.desc.setText(rowData.get("cust_name"));
        holder.doc_nm.setText(rowData.get("item_nm")+" , "+rowData.get("cat_nm"));
        // The distance view is reset first because views are rebound, and it is shown again only
        // when both locations are known.
        holder.dist.setText("");
        holder.dist.setVisibility(View.GONE);
        try{
            // A -1 on either side skips the distance. A non-numeric row lat or lon throws, is
            // caught below, and leaves the view hidden.
            if(lat!=-1 && lon!=-1){
                if(rowData.containsKey("lat") && rowData.containsKey("lon") ){
                    double lat_1= Double.parseDouble( rowData.get("lat"));
                    double lon_1= Double.parseDouble( rowData.get("lon"));
                    if(lat_1!=-1 && lon_1!=-1){
                        holder.dist.setText(Util.distance(lat, lon, lat_1, lon_1)+" KM");
                        holder.dist.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        holder.apnt_id.setText(rowData.get("qty")+" "+rowData.get("item_msr_unit"));
        // For example, "12 Main St", "North" and "KA" give "12 Main St,North,KA", and missing keys
        // show as "null".
        holder.addr.setText(rowData.get("address")+","+rowData.get("dis")+","+rowData.get("state"));

        // updt_ts must be an epoch-millisecond string, and the text from ConvertToDateHr has to
        // match the dd-MM-yyyy HH:mm:ss pattern below for the parse to work.
        holder.getDt= Util.ConvertToDateHr(Long.parseLong(rowData.get("updt_ts")));
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            holder.parse = format.parse(holder.getDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(holder.parse);
        // Hide the date card when this entry falls on the same day as the previous one
        if (position >0) {
            // These lines build the previous row's day bounds in device time, 00:00:00.000 to
            // 23:59:59.999. For example, a previous row at 10 Mar 15:00 gives the whole of 10 Mar,
            // so a row at 10 Mar 08:00 hides its card.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(mFilteredList.get(position -1).get("updt_ts")));
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long startMillis = c.getTimeInMillis();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            long endMillis = c.getTimeInMillis();
            // The comparisons are strict, so a timestamp exactly at either bound counts as a
            // different day. Position 0 skips this block entirely.
            if(Long.parseLong(rowData.get("updt_ts"))<endMillis && Long.parseLong(rowData.get("updt_ts"))>startMillis  ) {
                holder.crd.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) holder.vw.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                holder.vw_t.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(4, 10, 0, 0);
                holder.crd.setVisibility(View.VISIBLE);
                holder.vw_t.setVisibility(View.VISIBLE);
            }
        }
        holder.date = cal.get(Calendar.DATE)+"";
        // Calendar.MONTH starts at zero, hence the +1; for example, March is 2, which becomes 3
        // and then "MAR".
        int month = cal.get(Calendar.MONTH)+1;
        switch (month) {
            case 1:
                holder.mnth.setText("JAN");
                break;
            case 2:
                holder.mnth.setText("FEB");
                break;
            case 3:
                holder.mnth.setText("MAR");
                break;
            case 4:
                holder.mnth.setText("APR");
                break;
            case 5:
                holder.mnth.setText("MAY");
                break;
            case 6:
                holder.mnth.setText("JUN");
                break;
            case 7:
                holder.mnth.setText("JUL");
                break;
            case 8:
                holder.mnth.setText("AUG");
                break;
            case 9:
                holder.mnth.setText("SEP");
                break;
            case 10:
                holder.mnth.setText("OCT");
                break;
            case 11:
                holder.mnth.setText("NOV");
                break;
            case 12:
                holder.mnth.setText("DEC");
                break;
        }
        holder.dt.setText(holder.date);
        holder.yr.setText(cal.get(Calendar.YEAR)+"");
        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.btn_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON carries every key of the row's map.
                JSONObject jObj = new JSONObject(rowData);
                Intent i = new Intent();
                i.putExtra("response", ""+jObj);
                i.setAction(broadcastStr);
                // setPackage limits delivery to receivers in this app.
                i.setPackage(ctx.getPackageName());
                ctx.sendBroadcast(i);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable across filtering.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public List<HashMap<String, String>> getList(){
        return this.mFilteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                if (charString.isEmpty()) {
                    result =  mArrayList;
                } else {
                    List<HashMap<String, String>> filteredList = new ArrayList<>();


                    for (HashMap<String, String> androidVersion : mArrayList) {
                        // This matches on item_nm or item_code, case-insensitively; for example,
                        // "x1" matches item_code "X100".
                        if (androidVersion.get("item_nm").toLowerCase().contains(charString.toLowerCase())||
                                androidVersion.get("item_code").toLowerCase().contains(charString.toLowerCase())
                        ) {
                            filteredList.add(androidVersion);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is swapped, then the whole list is redrawn.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView dist,doc_nm,apnt_id,desc,dt,mnth,yr,btn_call,btn_msg,addr;
        CardView crd;
        View vw_b,vw,vw_t;
        private String date, month, year,str,getDt;
        private Date parse;
        public MyViewHolder(View view) {
            super(view);
            dist = (TextView) view.findViewById(R.id.dist);
            doc_nm = (TextView) view.findViewById(R.id.doc_nm);
            apnt_id = (TextView) view.findViewById(R.id.apnt_id);
            desc = (TextView) view.findViewById(R.id.desc);
            crd = (CardView) view.findViewById(R.id.crd);
            dt = (TextView) view.findViewById(R.id.cal_date);
            mnth = (TextView) view.findViewById(R.id.cal_month);
            yr = (TextView) view.findViewById(R.id.cal_year);
            vw = view.findViewById(R.id.vw);
            vw_t = view.findViewById(R.id.vw_t);
            vw_b= view.findViewById(R.id.vw_b);
            addr = (TextView) view.findViewById(R.id.addr);
            btn_call =(TextView) view.findViewById(R.id.btn_call);
            btn_msg =(TextView) view.findViewById(R.id.btn_msg);
        }
    }
}
