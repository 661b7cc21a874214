/*
 * Shows the same JSON section data as the home adapter for a RecyclerView, but tapping an image
 * opens CategoryWiseInputOutputActivity. Each array element is one row: a heading from
 * config.heading.heading_type and up to five images from config keys img_1 to img_5, drawn by
 * setImage. setImage prefers a file of the same name in the app's files directory and otherwise
 * loads from the server base URL plus the image path. The tap handlers read cat_nm and item_nm
 * from the tapped image's qry object at click time and pass them on as intent extras.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CategoryWiseInputOutputActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggedInHomeAdapter extends RecyclerView.Adapter<LoggedInHomeAdapter.MyViewHolder> {
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;
    private String broadcastStr;
    JSONArray items;
    private MainApplication mainApp;
    double lat1 = -1;
    double long1 = -1;
    /**
     * Written by every slot tap in every row before its qry is read, so after any tap it holds the
     * image object of the last tapped slot.
     */
    JSONObject jsonObje = new JSONObject();
    /**
     * Backing data, where every element must be a JSON object. getJSONObject throws JSONException
     * for a non-object element or an index outside 0 to length - 1.
     */
    private JSONArray jArry;

    /**
     * View references for one home_category_fragment row. image_cat_N displays config key
     * img_(N+1), so image_cat_4 pairs with img_5.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView cat_heading;
        public ImageView image_cat_0, image_cat_1, image_cat_2, image_cat_3, image_cat_4;
        /**
         * Rewritten by each setImage call with the local file for the current slot, so it only
         * means something during that call.
         */
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);

            cat_heading     = (TextView) view.findViewById(R.id.cat_heading);
            image_cat_0     = (ImageView) view.findViewById(R.id.image_cat_0);
            image_cat_1     = (ImageView) view.findViewById(R.id.image_cat_1);
            image_cat_2     = (ImageView) view.findViewById(R.id.image_cat_2);
            image_cat_3     = (ImageView) view.findViewById(R.id.image_cat_3);
            image_cat_4     = (ImageView) view.findViewById(R.id.image_cat_4);
        }

    }


    /**
     * The array is kept by reference, not copied. ctx and act point at the same Activity, which
     * Glide and startActivity both use.
     */
    public LoggedInHomeAdapter(JSONArray jArry, DBUtilities mDb, MainApplication app, String broadcastStr, Activity act) {
        this.jArry = jArry;
        items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = app;
        this.broadcastStr = broadcastStr;
    }

    @Override
    public LoggedInHomeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_fragment, parent, false);
        return new LoggedInHomeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LoggedInHomeAdapter.MyViewHolder holder, int position) {
        try {
            // A non-object element throws here, and the catch then skips all image binding and
            // listener setup for this row.
            final JSONObject jObj = jArry.getJSONObject(position);

            // Missing config, heading or imgN entries leave the matching views untouched rather
            // than cleared.
            if (jObj.has("config")) {
                JSONObject config_obj = Util.parseJSONObject(jObj, "config");
                if (config_obj.has("heading")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "heading");

                    holder.cat_heading.setText(Util.parseString(h, "heading_type"));
                }
                if (config_obj.has("img_1")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "img_1");
                    setImage(h, holder, holder.image_cat_0, mDb);
                }
                if (config_obj.has("img_2")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "img_2");
                    setImage(h, holder, holder.image_cat_1, mDb);
                }
                if (config_obj.has("img_3")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "img_3");
                    setImage(h, holder, holder.image_cat_2, mDb);
                }
                if (config_obj.has("img_4")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "img_4");
                    setImage(h, holder, holder.image_cat_3, mDb);
                }
                if (config_obj.has("img_5")) {
                    JSONObject h = Util.parseJSONObject(config_obj, "img_5");
                    setImage(h, holder, holder.image_cat_4, mDb);
                }
            }
            // All five slots get a handler even when their imgN or qry is missing. Such a tap does
            // nothing because each handler checks config, imgN and qry in turn at click time. For
            // example, tapping image_cat_0 with config.img_1.qry holding item_nm "Rice" starts the
            // screen with extra item_nm "Rice".
            holder.image_cat_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jObj.has("config")) {
                        JSONObject item =  Util.parseJSONObject(jObj, "config");
                        if (item.has("img_1")) {
                            jsonObje = Util.parseJSONObject(item, "img_1");
                            if (jsonObje.has("qry")) {
                                JSONObject qry = Util.parseJSONObject(jsonObje, "qry");
                                String cat_nm = Util.parseString(qry, "cat_nm");
                                String item_nm = Util.parseString(qry, "item_nm");
                                // Built from the stored Activity, so the new screen opens in the
                                // current task.
                                Intent intent = new Intent(act, CategoryWiseInputOutputActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });

            // Second slot, same steps as the first but reading img_2.
            holder.image_cat_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jObj.has("config")) {
                        JSONObject item =  Util.parseJSONObject(jObj, "config");
                        if (item.has("img_2")) {
                            jsonObje = Util.parseJSONObject(item, "img_2");
                            if (jsonObje.has("qry")) {
                                JSONObject qry = Util.parseJSONObject(jsonObje, "qry");
                                String cat_nm = Util.parseString(qry, "cat_nm");
                                String item_nm = Util.parseString(qry, "item_nm");
                                Intent intent = new Intent(act, CategoryWiseInputOutputActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });
            holder.image_cat_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jObj.has("config")) {
                        JSONObject item =  Util.parseJSONObject(jObj, "config");
                        if (item.has("img_3")) {
                            jsonObje = Util.parseJSONObject(item, "img_3");
                            if (jsonObje.has("qry")) {
                                JSONObject qry = Util.parseJSONObject(jsonObje, "qry");
                                String cat_nm = Util.parseString(qry, "cat_nm");
                                String item_nm = Util.parseString(qry, "item_nm");
                                Intent intent = new Intent(act, CategoryWiseInputOutputActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });
            holder.image_cat_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jObj.has("config")) {
                        JSONObject item =  Util.parseJSONObject(jObj, "config");
                        if (item.has("img_4")) {
                            jsonObje = Util.parseJSONObject(item, "img_4");
                            if (jsonObje.has("qry")) {
                                JSONObject qry = Util.parseJSONObject(jsonObje, "qry");
                                String cat_nm = Util.parseString(qry, "cat_nm");
                                String item_nm = Util.parseString(qry, "item_nm");
                                Intent intent = new Intent(act, CategoryWiseInputOutputActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });
            holder.image_cat_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jObj.has("config")) {
                        JSONObject item =  Util.parseJSONObject(jObj, "config");
                        if (item.has("img_5")) {
                            jsonObje = Util.parseJSONObject(item, "img_5");
                            if (jsonObje.has("qry")) {
                                JSONObject qry = Util.parseJSONObject(jsonObje, "qry");
                                String cat_nm = Util.parseString(qry, "cat_nm");
                                String item_nm = Util.parseString(qry, "item_nm");
                                Intent intent = new Intent(act, CategoryWiseInputOutputActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed data is only logged, and the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Read from the array on every call, so the count follows the array's current length.
        return jArry.length();
    }

    /**
     * Hands out the live backing array, so callers editing it change what the next bind shows.
     */
    public JSONArray getList() { return jArry; }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when earlier items are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only recycled for its own position and rows
        // never swap images.
        return position;
    }

    /**
     * Converts the object at pos into a string map with Util.toMap. A non-object or out-of-range
     * index throws JSONException to the caller.
     */
    public HashMap<String, String> getItemAt(int pos) throws JSONException {

        JSONObject prodObj = jArry.getJSONObject(pos);
        return Util.toMap(prodObj);
    }

    /**
     * Draws only when file_name and med_fname are both non-empty, and otherwise leaves img as it
     * is. The file name is the text after the last slash of med_fname: "img/veg/onion.png" yields
     * "onion.png", and "onion.png" alone stays whole since lastIndexOf gives -1 and -1 + 1 is 0.
     */
    public void setImage(JSONObject jObj, LoggedInHomeAdapter.MyViewHolder holder, ImageView img, DBUtilities mDb) {

        try {
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {
                if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String imgPath = jObj.getString("med_fname");
                    String filename = imgPath.substring(imgPath.lastIndexOf("/") +1);

                    holder.mediaStorageDir = new File(act.getApplicationContext()
                            .getFilesDir(), filename);

                    // Without a local file, the image comes from the network through Glide, which
                    // caches source and decoded data on disk. The URL and file name are then also
                    // handed to Util.downloadImage.
                    if (!holder.mediaStorageDir.exists()) {
                        // The base value stored under "url" is prefixed to the full med_fname path
                        // with no separator inserted.
                        String url = DBUtilities.getValue4Key("url") + imgPath;

                        Glide.with(ctx)
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(img);
                        Util u = new Util();
                        u.downloadImage(url, null, act, filename);

                    } else {
                        // An existing local copy is decoded straight into the view through
                        // setImageURI on the main thread, without Glide.
                        Uri imageUri = Uri.fromFile(holder.mediaStorageDir);
                        img.setImageURI(imageUri);
                    }
                }
            }
        } catch (JSONException e) {
            // A failing getString on this image object is only logged, and the slot keeps its
            // previous content.
            e.printStackTrace();
        }
    }

}
