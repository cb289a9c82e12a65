/*
 * Inflates activity_home with no parent and looks up each child view by id once into a public
 * field; getRoot returns the inflated FrameLayout for setContentView. Tests reach listView,
 * bgImage and txtVersion through these fields.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

/** The view binding of activity_home, written as Android's view binding generates it. */
public final class ActivityHomeBinding {
    private final FrameLayout rootView;
    public final WebView bannerWebView;
    public final ImageView bgImage;
    public final ListView listView;
    public final LinearLayout mainLayout;
    public final TextView txtVersion;

    /**
     * findViewById returns null for an id the layout lacks, so a field can be null here without an
     * error.
     */
    private ActivityHomeBinding(FrameLayout rootView) {
        this.rootView = rootView;
        bannerWebView = rootView.findViewById(R.id.bannerWebView);
        bgImage = rootView.findViewById(R.id.bgImage);
        listView = rootView.findViewById(R.id.listView);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        txtVersion = rootView.findViewById(R.id.txtVersion);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout params aren't applied until it is attached; the
        // cast fails if the layout's root is not a FrameLayout.
        return new ActivityHomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
