/*
 * Draws one catalog card per item map in a grid: category name, item name, an optional post count
 * and an image. When the app's files directory holds a file with the media file's base name, the
 * image is shown from that file. Otherwise Glide fetches it from a stored base URL joined with the
 * media path.
 */
package com.miravio.ifpomarket.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("LongLogTag")
@SuppressWarnings("rawtypes")
public class CustomCatlogMainGridAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;

    private Activity act;

    private DBUtilities db;

    private MainApplication mainApp;




    private String BROADCAST_DOWNLOAD;



    /**
     * The context must be an Activity whose application is MainApplication. fileTyp is only
     * stored, and mList goes to ArrayAdapter, which getItem reads.
     */
    public CustomCatlogMainGridAdapter(Context context, int res, List<HashMap<String, String>> mList, String fileTyp) {
        super(context, res, mList);
        this.context = context;
        act = (Activity) context;
        mainApp = (MainApplication) context.getApplicationContext();
        BROADCAST_DOWNLOAD = fileTyp;

        db = mainApp.getDB();


    }


    @SuppressLint({"NewApi", "SdCardPath"})
    @Override
    public View getView(int position, View row_view, ViewGroup parent) {



        ViewHolder holder = new ViewHolder();
        HashMap itm = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A new row is inflated on every call, so the passed-in row_view is discarded and the
        // holder is not kept on the view.
        row_view = mInflater.inflate(R.layout.row_itm_grid_catalog, null);

         holder.crd= (CardView) row_view.findViewById(R.id.crd);
        holder.catl_catg = (TextView) row_view.findViewById(R.id.catl_catg);
        holder.catl_nm=(TextView) row_view.findViewById(R.id.catl_nm);
        holder.sync_tm = (TextView) row_view.findViewById(R.id.sync_tm);
        holder.catlog_img= (ImageView) row_view.findViewById(R.id.catl_img);

        holder.catl_catg.setText((String) itm.get("cat_nm"));
        holder.catl_nm.setText((String) itm.get("item_nm"));
        // Without a "count" entry the label keeps its layout text; with count 3 it reads "3
        // Posts".
        if(itm.containsKey("count"))
        holder.sync_tm.setText((String) itm.get("count") + "  Posts");

        // Both file_name and med_fname must be present and non-empty before an image is tried;
        // otherwise only the placeholder is set.
        if (itm
            .containsKey("file_name")&&itm
            .containsKey("med_fname")&&!((String) itm
            .get("file_name")).isEmpty()&&!((String) itm
            .get("med_fname")).isEmpty()) {

            String file_nm= (String) itm
                .get("med_fname");
            // Keeps the text after the last slash, so "media/items/apple.jpg" gives "apple.jpg".
            // With no slash, lastIndexOf returns -1 and the whole name is kept.
            String  str_file_name = file_nm.substring(file_nm.lastIndexOf("/") + 1);

            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str_file_name);

            if (!holder.mediaStorageDir.exists()) {
                // The placeholder is set as the background, so it stays behind whatever Glide
                // later loads into the view.
                holder.catlog_img.setBackgroundResource(R.drawable.ic_v_no_image);
                String url= DBUtilities.getValue4Key("url")+((String) itm
                    .get("med_fname"));
                Glide.with( context ).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into( holder.catlog_img );
            } else {
                holder.catlog_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
            }


        } else {
            holder.catlog_img.setBackgroundResource(R.drawable.ic_v_no_image);
        }






        return row_view;
    }

    private class ViewHolder {

        CardView crd;
        TextView catl_catg;

        TextView catl_nm;
        TextView fileName;
        TextView fileDesc;
        TextView sync_tm;
        ImageView img;
        File mediaStorageDir;
        ImageView row_click;
        ImageView row_install;
        ImageView catlog_img;

    }





}
