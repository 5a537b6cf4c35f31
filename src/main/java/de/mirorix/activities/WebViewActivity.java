/*
 * Builds the screen from its intent extras and a WebView with JavaScript on. onCreate reads the
 * title, the navigation-bar flag and the HtmlElement list, then registers PageInterface before
 * loading the page, so the page's script can reach it. Either page call ends the screen through
 * setResult and finish.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.mirorix.bundles.HtmlElement;

import java.util.ArrayList;

/**
 * Shows a web page ("url") titled "headerText". The page talks to the screen through the
 * JavaScript object "app": close() closes it with RESULT_OK; submit(json) returns RESULT_OK with
 * one extra per HtmlElement of "extractorKeys", taken from the JSON object's field of its name.
 */
public class WebViewActivity extends ActionBarActivity {

    public static final String JAVASCRIPT_INTERFACE_NAME = "app";

    /**
     * Starts empty, so submit adds no extras when the intent carries no "extractorKeys" bundle;
     * otherwise onCreate replaces it with the parcelled list.
     */
    private ArrayList<HtmlElement> mHtmlElements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getIntent().getStringExtra("headerText"));
        if (getIntent().getBooleanExtra("hideNavigationBar", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        Bundle extractorKeys = getIntent().getBundleExtra("extractorKeys");
        if (extractorKeys != null) {
            mHtmlElements = extractorKeys.getParcelableArrayList("htmlElementsList");
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the object exists by the time the loaded page's scripts
        // run.
        webView.addJavascriptInterface(new PageInterface(), JAVASCRIPT_INTERFACE_NAME);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** What the pages call. */
    public class PageInterface {

        @JavascriptInterface
        public void close() {
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void submit(String json) {
            // Throws if the text is not valid JSON, or if it is an array or primitive rather than
            // an object.
            JsonObject fields = JsonParser.parseString(json).getAsJsonObject();
            Intent data = new Intent();
            for (HtmlElement element : mHtmlElements) {
                JsonElement value = fields.get(element.getName());
                // A BOOL field missing from the JSON becomes false, and any other missing field
                // becomes an empty string. For example, {"agree":true} with the elements agree
                // (BOOL) and name (STRING) gives agree=true and name="".
                if (element.getType() == HtmlElement.ElementType.BOOL) {
                    data.putExtra(element.getName(), value != null && value.getAsBoolean());
                } else {
                    data.putExtra(element.getName(), value == null ? "" : value.getAsString());
                }
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
