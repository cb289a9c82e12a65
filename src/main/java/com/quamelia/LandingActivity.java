/*
 * Reads the landing page's title and file name from the launching intent and, when FileHandler can
 * parse a saved copy of that page, lists its elements and passes a tapped element to handleEvent.
 * setupInitialData runs on every start, with true only when no saved copy exists. hasData and
 * setupData each read and parse the file themselves, so a start that has the page parses it twice.
 */
package com.quamelia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.storage.FileHandler;

/**
 * Shows the items of a landing page, a property list that home.plist names.
 */
public class LandingActivity extends BasicActivity {
    private String landing;
    /**
     * Stays null until setupData runs, so getBackgroundFileName answers null before then.
     */
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        setTitle(getIntent().getStringExtra("title"));
        // Must be set before hasData runs, because hasData looks up this name.
        landing = getIntent().getStringExtra("landing");
        if (hasData()) {
            setupData(landing);
            setupInitialData(landing, false);
        } else {
            setupInitialData(landing, true);
        }
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getScreen(landing) != null;
    }

    @Override
    protected void setupData(String fileName) {
        screen = new FileHandler(this).getScreen(fileName);
        // The adapter is final so the click listener can read back the tapped element by its
        // position.
        final ScreenAdapter adapter = new ScreenAdapter(this, screen.getScreenElements());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleEvent(adapter.getItem(position));
            }
        });
        setupBackground((LinearLayout) findViewById(R.id.mainLayout));
    }

    @Override
    protected String getBackgroundFileName() {
        return screen == null ? null : screen.getBackground();
    }
}
