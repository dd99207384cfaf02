/*
 * Opens a full-screen WebView on YouTube's embed URL for the id in the videoId extra, with
 * autoplay requested by the query parameter.
 */
package net.dalrotor.mult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "videoId" extra, on YouTube's embed page.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    private static final String LOG_TAG = "YoutubePlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("videoId");
        Log.d(LOG_TAG, "videoId = " + videoId);

        WebView webView = new WebView(this);
        // The embed page's player needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        // With no videoId extra, concatenation puts the text null into the URL.
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }
}
