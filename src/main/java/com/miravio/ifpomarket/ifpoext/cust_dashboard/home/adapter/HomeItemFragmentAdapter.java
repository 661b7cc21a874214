/*
 * Shows a JSON array of home-screen sections in a RecyclerView, one row per array element, each
 * with a heading and up to five images taken from the element's "config" object. onBindViewHolder
 * maps config keys img_1 to img_5 onto slots image_cat_0 to image_cat_4 through setImage. setImage
 * shows a copy kept in the app's files directory when one exists and otherwise loads the image
 * from a server URL. Tapping a slot reads that image's "qry" object and opens
 * WithoutLoginCategoryWiseActivity with its cat_nm and item_nm as extras. The array given to the
 * constructor is the single source for the row count, binding and getItemAt.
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
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginCategoryWiseActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeItemFragmentAdapter extends RecyclerView.Adapter<HomeItemFragmentAdapter.MyViewHolder> {
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;
    private String broadcastStr;
    JSONArray items;
    private MainApplication mainApp;
    double lat1 = -1;
    double long1 = -1;
    /**
     * All tap handlers of all rows share this field: each tap replaces it with the tapped slot's
     * image object before reading its qry, so it ends up holding whichever image was tapped last.
     */
    JSONObject jsonObje = new JSONObject();
    /**
     * Backing data, where every element must be a JSON object. Binding and getItemAt fetch
     * elements by index with getJSONObject, which throws JSONException for any other value or for
     * an index out of range.
     */
    private JSONArray jArry;

    /**
     * Holds the heading and the five image slots of one inflated home_category_fragment row. Slot
     * order 0 to 4 matches config keys img_1 to img_5, so image_cat_0 shows img_1.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView cat_heading;
        public ImageView image_cat_0, image_cat_1, image_cat_2, image_cat_3, image_cat_4;
        /**
         * Set by setImage to the expected local file for the image being bound. Every setImage
         * call replaces it, so it only reflects the most recently bound slot.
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
     * Keeps the array by reference, so later edits to it appear once the adapter is notified. act
     * is also stored as ctx, so Glide and the activity launches use the same Activity.
     */
    public HomeItemFragmentAdapter(JSONArray jArry, DBUtilities mDb, MainApplication app, String broadcastStr, Activity act) {
        this.jArry = jArry;
        items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = app;
        this.broadcastStr = broadcastStr;
    }

    @Override
    public HomeItemFragmentAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_fragment, parent, false);
        return new HomeItemFragmentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeItemFragmentAdapter.MyViewHolder holder, int position) {
        try {
            // If this element isn't an object, JSONException jumps to the catch below, and neither
            // the images nor the tap handlers of this row are set.
            final JSONObject jObj = jArry.getJSONObject(position);
            String type = Util.parseString(jObj, "type");

            // A section without config, or a config lacking heading or some imgN key, leaves the
            // matching views as they already are.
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
            // Handlers are attached to all five slots whatever the config holds. Each one re-reads
            // config from the captured jObj at tap time and does nothing unless the matching imgN
            // has a qry object. For example, tapping image_cat_2 looks up config.img_3.qry, and a
            // cat_nm of "Fruits" there becomes the extra cat_nm "Fruits".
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
                                // The stored Activity starts the screen, so the launch stays in
                                // the current task without extra flags.
                                Intent intent = new Intent(act, WithoutLoginCategoryWiseActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });

            // Same lookup as for the first slot, using key img_2 for the second slot.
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
                                Intent intent = new Intent(act, WithoutLoginCategoryWiseActivity.class);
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
                                Intent intent = new Intent(act, WithoutLoginCategoryWiseActivity.class);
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
                                Intent intent = new Intent(act, WithoutLoginCategoryWiseActivity.class);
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
                                Intent intent = new Intent(act, WithoutLoginCategoryWiseActivity.class);
                                intent.putExtra("cat_nm", cat_nm);
                                intent.putExtra("item_nm", item_nm);
                                act.startActivity(intent);
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // A malformed element is only logged, and the row keeps the content it had when
            // inflated.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the array length each time RecyclerView asks, so appending to the array and then
        // notifying the adapter adds rows.
        return jArry.length();
    }

    /**
     * Returns the array the adapter binds from, not a copy, so changes made through it show on the
     * next bind.
     */
    public JSONArray getList() { return jArry; }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so RecyclerView only recycles a row's holder for
        // that same position.
        return position;
    }

    /**
     * Turns one element into a string map with Util.toMap. Throws JSONException when the index
     * holds no object or is out of range.
     */
    public HashMap<String, String> getItemAt(int pos) throws JSONException {

        JSONObject prodObj = jArry.getJSONObject(pos);
        return Util.toMap(prodObj);
    }

    /**
     * Shows an image only when both file_name and med_fname are present and non-empty, and
     * otherwise leaves img unchanged. The local name is the last path segment of med_fname:
     * "media/cat/rice.jpg" gives "rice.jpg". A value with no slash is used whole, because
     * lastIndexOf returns -1 and -1 + 1 is 0.
     */
    public void setImage(JSONObject jObj, MyViewHolder holder, ImageView img, DBUtilities mDb) {
        try {
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {
                if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String imgPath = jObj.getString("med_fname");
                    String filename = imgPath.substring(imgPath.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File(act.getApplicationContext()
                            .getFilesDir(), filename);
                    // With no local copy, Glide loads the image from the network and caches both
                    // the fetched data and the decoded result on disk. The same URL and local file
                    // name are then passed to Util.downloadImage.
                    if (!holder.mediaStorageDir.exists()) {
                        // The stored "url" value and the full med_fname path are joined with no
                        // separator added between them.
                        String url = DBUtilities.getValue4Key("url") + imgPath;
                        Glide.with(ctx)
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(img);
                        Util u = new Util();
                        u.downloadImage(url, null, act, filename);

                    } else {
                        // A stored copy is decoded straight into the view through setImageURI on
                        // the main thread, without Glide.
                        Uri imageUri = Uri.fromFile(holder.mediaStorageDir);
                        img.setImageURI(imageUri);
                    }
                }
            }
        } catch (JSONException e) {
            // A bad file_name or med_fname value is only logged, and this slot keeps its current
            // image.
            e.printStackTrace();
        }
    }
}
