/*
 * Help screen that loads a fixed help page into a WebView below the toolbar, which is titled with
 * the help string.
 */
package cz.branelix.android.phonelix.activities.profile.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;

public class WebTutorialActivity extends PhonelixActivty {

    private final String helpUrl = "https://help.example/doku.php?id=help:mobile_app&#android_app";
    private WebView helpWebView;

    /**
     * Protected so a subclass can load another page; setWebView reads the address only through
     * this method.
     */
    protected String getHelpUrl() {
        return helpUrl;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setToolbar();
        setTitle(getString(R.string.help));
        getView();
        setWebView();
    }

    private void getView() {
        helpWebView = findViewById(R.id.helpWebView);
    }

    private void setWebView() {
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out so the whole width fits the screen.
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.loadUrl(getHelpUrl());
    }
}
