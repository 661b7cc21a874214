/*
 * Renders grid cells from string maps, showing the category name and item name. For rows that
 * carry a count key, it also shows a picture named by med_fname. The picture comes from
 * app-private storage when a file named after the last path segment of med_fname exists there;
 * otherwise Glide loads it from the stored url value followed by med_fname. The constructor
 * supplies no list, so rows must be added through ArrayAdapter's own methods.
 */
package com.miravio.ifpomarket.catalog.customadapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.File;
import java.util.HashMap;

public class MyFragmentCustomGridAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    private Activity act;
    private MainApplication mainApp;
    private String BROADCAST_DOWNLOAD;
    private DBUtilities db;

    public MyFragmentCustomGridAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    // Prepare a view to hold GridView items
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from ArrayAdapter's own backing list.
        final HashMap<String, String> item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();
        // A new view is inflated on every call and convertView is never reused, so the ViewHolder
        // lives only for this call.
        View view = inflater.inflate(R.layout.activity_grid_view, null);

        viewHolder.cropName = (TextView) view.findViewById(R.id.item_name);
        viewHolder.cropTitle = (TextView) view.findViewById(R.id.crop_category);
        viewHolder.cropPic = (ImageView) view.findViewById(R.id.itemImage);

        viewHolder.cropTitle.setText(item.get("cat_nm"));
        viewHolder.cropName.setText(item.get("item_nm"));

        // Rows without a count key get no image handling at all, not even the placeholder.
        if (item.containsKey("count")) {
            if (item.containsKey("file_name") && item.containsKey("med_fname")
                    && !item.get("file_name").isEmpty() && !item.get("med_fname").isEmpty()) {
                String med_fname = item.get("med_fname");
                // Example: med_fname "img/med/a.jpg" gives file_nm "a.jpg". With no slash,
                // lastIndexOf returns -1 and the whole string is kept.
                String file_nm = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                // get storage path
                viewHolder.mediaStorageDir = new File(context.getApplicationContext().getFilesDir(), file_nm);

                if (!viewHolder.mediaStorageDir.exists()) {
                    // The placeholder is set as the background, so it shows behind the ImageView
                    // until Glide fills it.
                    viewHolder.cropPic.setBackgroundResource(R.drawable.ic_v_no_image);
                    // The url base and med_fname are joined as they are, so any separator must
                    // come from the stored values.
                    String url = DBUtilities.getValue4Key("url") + med_fname;
                    Glide.with(context)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.cropPic);

                } else {
                    viewHolder.cropPic.setImageURI(Uri.fromFile(viewHolder.mediaStorageDir));
                }
            } else {
                viewHolder.cropPic.setBackgroundResource(R.drawable.ic_v_no_image);
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView cropName;
        TextView cropTitle;
        ImageView cropPic;
        File mediaStorageDir;
    }
}
