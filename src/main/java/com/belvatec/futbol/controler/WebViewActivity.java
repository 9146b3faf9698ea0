/*
 * Shows a web page, whose URL comes from the WEBVIEW_URL extra, inside the navigation drawer
 * screen. The screen title follows the loaded page. On resume the store menu entry is marked as
 * current, and the Back key walks the page history before leaving.
 */
package com.belvatec.futbol.controler;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;

public class WebViewActivity extends GxuNavigationDrawerActivity
{
    /**
     * The intent extra key that callers must use to pass the page URL.
     */
    public static final String WEBVIEW_URL = "com.genexususa.soccerapp.WebView_URL";

    private WebView mWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A placeholder title until onPageFinished replaces it with the page's own title.
        setTitle("Cargando...");
        String url = getIntent().getStringExtra(WEBVIEW_URL);
        setContentView(R.layout.activity_webview);
        mWebView = (WebView) findViewById(R.id.webview_control);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                // Runs after each page load, so links followed inside the view also update the
                // title.
                setTitle(view.getTitle());
            }
        });
        // All settings are applied before loadUrl so the first page is rendered with them. The
        // user agent is replaced entirely by the fixed string.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("Android");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(url);
        super.SetupNavigationDrawer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Highlights the store entry, looking up its drawer position through the application.
        super.setCurrentSelectedOption(
                ((SoccerAppApplication)getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.STORE));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean result = false;

        // Back steps through the WebView history first. Back with no history finishes the
        // activity; any other key goes on to the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }
        else{
            if (keyCode == KeyEvent.KEYCODE_BACK) this.finish();
            result = super.onKeyDown(keyCode,event);
        }
        return result;
    }
}
