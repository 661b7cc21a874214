package com.miravio.ifpomarket.timeline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class IFPOTimelineActivity extends AppCompatActivity {

    public static final String BROADCAST_CONVERSATION_ID = "ifpo.timeline.feed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifpo_timeline);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
