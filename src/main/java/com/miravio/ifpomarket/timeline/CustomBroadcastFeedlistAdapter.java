/*
 * Binds a list of feed posts, each a map of string fields, to rows of a RecyclerView and lets the
 * list be narrowed by a text query. The adapter keeps the full list and a filtered view of it:
 * binding and item count read the filtered view, and the filter swaps that view out, then redraws.
 * Each row shows text, an image loaded from local storage or the server, or a downloadable
 * document link, depending on the post type. After binding, the status text is cut to three lines
 * with a clickable "View More" link that swaps between the short and full text.
 */
package com.miravio.ifpomarket.timeline;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomBroadcastFeedlistAdapter extends RecyclerView.Adapter<CustomBroadcastFeedlistAdapter.MyViewHolder> {
    Context context;
    String BROADCAST_DOWNLOAD;
    /**
     * Full set of posts; filtering always starts from this list.
     */
    ArrayList<HashMap<String, String>> modelFeedArrayList;
    /**
     * Rows actually shown; starts as the same list object as the full list and is replaced by each
     * filter result.
     */
    private List<HashMap<String, String>> mFilteredList;
    /**
     * Source of the server base address read under the key "url" when building image and download
     * links.
     */
    DBUtilities db;
    Activity act;

    public CustomBroadcastFeedlistAdapter(Context context, ArrayList<HashMap<String, String>> modelFeedArrayList, String BROADCAST_DOWNLOAD, DBUtilities db, Activity act) {

        this.context = context;
        this.modelFeedArrayList = modelFeedArrayList;
        mFilteredList = modelFeedArrayList;
        this.BROADCAST_DOWNLOAD = BROADCAST_DOWNLOAD;
        this.db = db;
        this.act = act;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feed, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Fills one row from the filtered list; the branch is chosen by the "type" field and whether
     * "raw_fname" is present.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final HashMap rowData = mFilteredList.get(position);

        holder.tv_name.setText((String) rowData.get("cust_name"));
        holder.tv_time.setText((String) rowData.get("updt_dt"));
        holder.tv_likes.setText((String) rowData.get("tv_likes"));
        holder.tv_comments.setText((String) rowData.get("tv_comments"));
        holder.status_type = (String) rowData.get("type");

        if(rowData.containsKey("profil_img_path")) {
            String pro_path = (String) rowData.get("profil_img_path");
            String pro_file_name = pro_path.substring(pro_path.lastIndexOf( "/" ) + 1);
            String pro_img_url = db.getValue4Key( "url" );
        }
        // Image posts take the caption from "img_captn" first, then "text_post", and hide the
        // status text if neither exists.
        if (holder.status_type.equalsIgnoreCase( "image" ) && rowData.containsKey( "raw_fname" )){

                holder.imgView_postPic.setVisibility( View.VISIBLE );

                String raw_fname = (String) rowData.get("raw_fname");
                if (rowData.containsKey( "img_captn" ))
                    holder.tv_status.setText( (String) rowData.get("img_captn") );
                else if (rowData.containsKey( "text_post" ))
                    holder.tv_status.setText( (String) rowData.get("text_post") );
                else {
                    holder.tv_status.setVisibility( View.GONE );
                }

                // The image is only loaded when both "file_name" and "med_fname" are present and
                // non-empty; otherwise the image view is shown with whatever it already holds.
                if (rowData.containsKey( "file_name" ) && rowData.containsKey( "med_fname" ) &&
                        !((String)rowData.get("file_name")).isEmpty() && !((String)rowData.get("med_fname")).isEmpty()){

                    // Use the locally stored copy of the image if there is one
                    String med_fname = (String) rowData.get("med_fname");
                    // Keeps only the last path segment, e.g. "uploads/a/b.jpg" becomes "b.jpg", so
                    // the local copy is looked up flat in the app's files directory.
                    String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File( act.getApplicationContext().getFilesDir(), file_name);

                    if (!holder.mediaStorageDir.exists()) {
                        //then simply download it.
                        String med_img_url = db.getValue4Key("url")+med_fname;
                        // No local copy, so Glide fetches the server base address joined to the
                        // relative path and caches both the source and decoded image on disk.
                        Glide.with( context ).load( med_img_url ).diskCacheStrategy( DiskCacheStrategy.ALL ).into( holder.imgView_postPic );
                    }else {
                        Uri file = Uri.fromFile( holder.mediaStorageDir );
                        holder.imgView_postPic.setImageURI(file);
                    }

                }

        }else if (holder.status_type.equalsIgnoreCase( "doc" ) && rowData.containsKey( "raw_fname" )){
            // Document posts show the caption plus an underlined "f_name.f_type" label, e.g.
            // "report" and "pdf" give "report.pdf".
            holder.tv_status.setText( (String) rowData.get("img_captn") );
            holder.tv_fname.setText( Html.fromHtml( "<u>"+(rowData.get("f_name")+
                    "."+rowData.get("f_type"))+"</u>" ) );
            holder.ly_attch.setVisibility( View.VISIBLE );
            // Tapping the attachment downloads server address plus "raw_fname" and saves it under
            // the same "f_name.f_type" name.
            holder.ly_attch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String raw_fname = (String) rowData.get("raw_fname");
                    Uri uri = Uri.parse( db.getValue4Key("url")+raw_fname );
                    Util.downloadFile(context, uri, (rowData.get("f_name")+
                            "."+rowData.get("f_type")));
                }
            });

        } else if (rowData.containsKey( "text_post" )){
            holder.tv_status.setText( (String) rowData.get("text_post") );
        }else {
            holder.tv_status.setVisibility( View.GONE );
        }

        // Runs for every row, whatever branch was taken, so any status text longer than three
        // lines gets the "View More" link.
        CustomBroadcastFeedlistAdapter.makeTextViewResizable(holder.tv_status, 3, "View More", true);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered view, so the row count changes after a filter is published.
        return mFilteredList.size();
    }

    /**
     * Indexes the full list, not the filtered view shown on screen.
     */
    public HashMap<String, String> getItemAt(int index) {
        return modelFeedArrayList.get(index);
    }

    public List<HashMap<String, String>> getList(){
        return modelFeedArrayList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView_proPic, imgView_postPic;
        LinearLayout ly_attch;
        TextView tv_name, tv_time, tv_likes, tv_comments, tv_status, tv_fname;
        /**
         * Local file checked for an image post; set only on the image path.
         */
        File mediaStorageDir;
        String status_type;


        public MyViewHolder(View view) {
            super(view);

            imgView_proPic = (ImageView) view.findViewById(R.id.imgView_proPic);
            imgView_postPic = (ImageView) view.findViewById(R.id.imgView_postPic);

            ly_attch = view.findViewById( R.id.ly_attch );

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);

            tv_likes = (TextView) view.findViewById(R.id.tv_like);
            tv_comments = (TextView) view.findViewById(R.id.tv_comment);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_fname = (TextView) view.findViewById(R.id.tv_fname);
        }
    }

    /**
     * Returns a new Filter each call; filtering runs off the main thread and the result is applied
     * in publishResults.
     */
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                // An empty query restores the full list rather than a copy of it.
                if (charString.isEmpty()) {

                    result = modelFeedArrayList;
                } else {

                    String query = charString.toLowerCase();
                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> feed : modelFeedArrayList) {

                        // Case-insensitive substring match on the "tv_name" and "tv_status" values
                        // of each post.
                        if (feed.get("tv_name").toLowerCase().contains(query) || feed.get("tv_status").toLowerCase().contains(query)) {

                            filteredList.add(feed);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row, since no finer change information
                // is kept.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /** Function to make TextView Read More/Less Functionality
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The first call stores the untruncated text in the view's tag; later calls keep that tag
        // so the original text survives repeated truncation.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

            // Truncation needs the measured line layout, so it waits until the next layout pass.
            tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    String text;

                    int lineEndIndex;
                    // Removes itself first so the text changes below do not trigger it again.
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (maxLine == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    } else {
                        // Covers fewer lines than the limit and any negative limit; the text is
                        // set to its laid-out characters and no link is added.
                        if (tv.getLayout() == null) {
                            return;
                        }
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, 0)+""+tv.getText().subSequence(0, lineEndIndex);

                        tv.setText(text);

                        return;
                    }
                    tv.setText(text);
                    // Makes clickable spans respond to taps inside the TextView.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // Reparses the cut text as HTML and attaches the clickable span to the link
                    // text.
                    tv.setText(
                            CustomBroadcastFeedlistAdapter.addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv,
                                    lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            });
    }

    /** Adds ClickableSpan to TextView
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int lineEndIndex, final String spanableText, final boolean viewMore) {
        // Only the first occurrence of the link text gets the span, so matching text earlier in
        // the post would take the click instead of the appended link.
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                // On tap the full text is restored from the tag, then truncation
                                // is set up again in the opposite mode, alternating between the
                                // three-line cut with "View More" and the "View Less" call.
                                tv.setLayoutParams(tv.getLayoutParams());
                                tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                tv.invalidate();
                                if (viewMore) {
                                    CustomBroadcastFeedlistAdapter.makeTextViewResizable(tv, -1, "View Less", false);
                                } else {
                                    CustomBroadcastFeedlistAdapter.makeTextViewResizable(tv, 3, "View More", true);
                                }

                            }
                        }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0

            );

        }
        return ssb;

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids move when filtering changes the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a row's holder is only reused for that same
        // position.
        return position;
    }
}
