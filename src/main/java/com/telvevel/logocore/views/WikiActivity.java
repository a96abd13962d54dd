/*
 * Shows a title, an optional logo image and a web page. The values come from the name, link and
 * wikipedia intent extras, or from the same keys in saved state after recreation, and
 * onSaveInstanceState writes them back.
 */
package com.telvevel.logocore.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

public class WikiActivity extends Activity {

    private String title;
    private String url;
    /**
     * Defaults to true, and the intent extra also falls back to true when absent.
     */
    private boolean showImage = true;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so a recreated activity keeps the values it
        // last saved.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("name");
            url = savedInstanceState.getString("link");
            showImage = savedInstanceState.getBoolean("wikipedia");
        }else{
            Intent intent = getIntent();
            title = intent.getStringExtra("name");
            url = intent.getStringExtra("link");
            showImage = intent.getBooleanExtra("wikipedia", true);
        }


        setContentView(PrimaryResourceIds.activityWiki);

        TextView tv = (TextView) findViewById(ResourceIds.wikiTitle);
        if (null != title) {
            tv.setText(title);
            // Titles longer than 18 characters drop to 18sp; a 20-character title shrinks, while
            // an 18-character one keeps its layout size.
            if (title.length() > 18) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
        ImageView img = (ImageView) findViewById(ResourceIds.wikiLogo);
        if (!showImage) img.setVisibility(View.GONE);
        final WebView myWebView = (WebView) findViewById(ResourceIds.wikiWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(url);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("name", title);
        outState.putString("link", url);
        outState.putBoolean("wikipedia", showImage);
        super.onSaveInstanceState(outState);
    }

}
