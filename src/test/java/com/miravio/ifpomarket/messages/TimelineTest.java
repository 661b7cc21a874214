/*
 * Robolectric tests of the timeline screen reached from the inbox. Its feed must list the stub
 * server's three posts in the asserted order, with name, text, picture and like count. It must
 * also lay out a locally stored post that has only a picture.
 */
package com.miravio.ifpomarket.messages;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.timeline.IFPOTimelineActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TimelineTest extends AppTestCase {

    @Test
    public void timelineFromTheInboxShowsTheServersFeedNewestFirst() throws Exception {
        signIn(newUser("M"));
        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();
        // apnt_hist is the inbox button that starts the timeline; Rows.next checks that this exact
        // screen was started.
        inbox.findViewById(R.id.apnt_hist).performClick();
        IFPOTimelineActivity timeline = Rows.next(inbox, IFPOTimelineActivity.class);
        RecyclerView feed = timeline.findViewById(R.id.rv_feed);
        // Needs three items in the adapter and at least two laid out, since rows 0 and 1 are read
        // below.
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() == 3 && feed.getChildCount() > 1);
        // With posts present, the empty view stays hidden.
        assertEquals(View.GONE, timeline.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Sahyadri Krishi Producer Company Ltd", Rows.text(feed, 0, R.id.tv_name));
        assertEquals("Collection centre, Mohadi", Rows.text(feed, 0, R.id.tv_status));
        assertEquals(View.VISIBLE, Rows.view(feed, 0, R.id.imgView_postPic).getVisibility());
        assertEquals("12", Rows.text(feed, 0, R.id.tv_like));
        assertEquals("Malwa Kisan Producer Company Ltd", Rows.text(feed, 1, R.id.tv_name));
        assertEquals("Soybean sowing advisory: sow after 100 mm of rain, seed rate 75 kg per hectare.",
                Rows.text(feed, 1, R.id.tv_status));
    }

    /** A picture post with no caption or text is listed (laying it out crashed the timeline). */
    @Test
    public void aPicturePostWithoutWordsIsListed() throws Exception {
        signIn(newUser("M"));
        // A local feed record of type image with a file name but no caption or text. It joins the
        // server's three posts, hence the count of four.
        db.insertKey1NameValue("799", "timeline_feed", new JSONObject().put("_seq_no", 799).put("cust_name", "Photo only")
                .put("type", "image").put("raw_fname", "x.jpg").put("updt_ts", 1L).put("updt_dt", "01-01-2020"), 1L);
        IFPOTimelineActivity timeline = Robolectric.buildActivity(IFPOTimelineActivity.class).setup().get();
        RecyclerView feed = timeline.findViewById(R.id.rv_feed);
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() == 4);
        // Row 3 may sit below the visible rows, and Rows.text fails on a row with no view holder,
        // so the list is scrolled and the test waits for the layout.
        feed.scrollToPosition(3);
        waitUntil("the post laid out", () -> feed.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Photo only", Rows.text(feed, 3, R.id.tv_name));
    }
}
