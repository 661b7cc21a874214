/*
 * Supplies the pages of a banner slider. The page count is fixed by the three bundled banner
 * drawables, and for each page instantiateItem reads the banner object at that index from the JSON
 * array passed in. It shows a stored local image when one exists, otherwise loads the image from a
 * remote URL and starts a download, and falls back to the bundled drawable when the object names
 * no media file. Each page view is added to the container and returned as its own key, which
 * isViewFromObject and destroyItem depend on.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardViewagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    Activity act;
    private DBUtilities db;
    File mediaStorageDir;
    JSONArray arryBanner = new JSONArray();
    /**
     * Fallback banners; their count is the page count, so images[position] always stays in range.
     */
    private Integer[] images = {R.drawable.banner_1_mob, R.drawable.banner_2_mob, R.drawable.banner_3_mob};
    JSONObject jsonObject = new JSONObject();
    public DashboardViewagerAdapter(Context context, JSONArray arryBanner, Activity act, DBUtilities db)
    {
        this.context = context;
        this.arryBanner = arryBanner;
        this.act=act;
        this.db= db;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is the
        // match.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_layout, null);

        ImageView  imageView = view.findViewById(R.id.imageView);

        JSONObject obj = Util.parseJSONObject(arryBanner, position);


        try {

            if(obj.has("file_name") && obj.has("med_fname")
                    && !obj.getString("file_name").isEmpty() && !obj.getString("med_fname").isEmpty()){
                String filename = obj.getString("med_fname");
                // Bare name after the last slash, so "banners/b2.png" gives "b2.png"; the
                // existence check uses it, while the URL below uses the full med_fname.
                String filegetName = filename.substring(filename.lastIndexOf("/")+1);
                mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filegetName);

                if(!mediaStorageDir.exists()){
                    // The URL joins the value stored under "url" with the full med_fname; Glide
                    // shows it now with full disk caching, and downloadImage gets the same bare
                    // name the existence check looks for.
                    String url = DBUtilities.getValue4Key("url") + filename;
                    Glide.with(context)
                            .load(url) // image url
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);

                    Util util = new Util();
                    util.downloadImage(url,null,act,filegetName);
                }else {
                    imageView.setImageURI(Uri.fromFile(mediaStorageDir));
                }
            }else {
                imageView.setImageResource(images[position]);
            }

        } catch (JSONException e) {
            // A JSON error only prints a trace; the page is still added, with whatever the image
            // view holds.
            e.printStackTrace();
        }
        container.addView(view, 0);


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    public void setImage(JSONObject object, int position, ImageView img, DBUtilities db) {

    }
}
