/*
 * Hosts a full-screen XWalkView whose first URL is chosen from the launching intent. It uses the
 * appUrl query parameter of an xlapp-scheme link or the app_url/app_label extras, and falls back
 * to DEF_URL whenever the candidate is missing or not http(s). onCreate builds the view and
 * attaches GUIClient and GXWalkResourceClient, then the first onStart calls onXWalkReady, so the
 * view must exist before that start. reload is the shared recovery path used after load errors: it
 * reloads the current page after a delay on the main-thread handler.
 */
package com.lanrera.xlapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import org.xwalk.core.XWalkView;

public class MainActivity extends AppCompatActivity {

    public static final String DEF_URL = "http://app.example/mobileapp/index_anon.php";
    protected XWalkView mXWalkView;
    final Handler handler = new Handler();
    /**
     * This is instance state and is not saved in the bundle, so a recreated activity loads its
     * launch URL again.
     */
    private boolean mLoaded = false;

    /**
     * When the view is non-null, every branch ends by loading some URL, and the title is set only
     * when a label came with the intent.
     */
    protected void onXWalkReady() {

        if(mXWalkView == null){
            Log.d("XLApp","onXWalkReady::mXWalkView is null ");
        }
        else{
            Intent intent = getIntent();

            if(intent == null){
                Log.d("XLApp","onXWalkReady::intent is null launchableUrl is " + DEF_URL);
                mXWalkView.load(DEF_URL, null);
            }
            else {
                String scheme = intent.getScheme();
                Log.d("XLApp", "scheme " + scheme);

                // Because the test is startsWith, any scheme beginning with "xlapp" takes this
                // branch. For example, a link with appLabel=News and an https appUrl sets the
                // title "XLApp [News]", installs a shortcut and loads that URL.
                if(scheme != null && scheme.startsWith("xlapp")){
                    Uri data = intent.getData();
                    String queryString = "";

                    if(data != null){
                        // getQuery may return null, in which case the parsed URI ends in "?null"
                        // and both parameters come out absent.
                        queryString = data.getQuery();
                    }

                    // dummy base URL so the query parameters can be parsed
                    Uri uri = Uri.parse("http://www.example.com/abc.jsp?" + queryString);

                    String appLabel = uri.getQueryParameter("appLabel");
                    if (appLabel == null) {
                        appLabel = "UNKNOWN";
                    }

                    Log.d("XLApp", "onXWalkReady::appLabel is: " + appLabel);

                    String launchableUrl = uri.getQueryParameter("appUrl");

                    if (launchableUrl == null) {
                        launchableUrl = "UNKNOWN";
                    }

                    Log.d("XLApp", "onXWalkReady::appUrl is: " + launchableUrl);

                    if (uri.getQueryParameter("appUrl") != null) {
                        GUtils.installShortCut(this, appLabel,launchableUrl);
                    }

                    Log.d("XLApp", "onXWalkReady::queryString " + queryString);
                    Log.d("XLApp", "onXWalkReady::launchableUrl is: " + launchableUrl);

                    this.setTitle("XLApp [" + appLabel + "]");
                    // A missing appUrl is "UNKNOWN" by this point, which has no scheme, so
                    // isWebUrl rejects it and DEF_URL is loaded.
                    if (isWebUrl(launchableUrl)) {
                        mXWalkView.load(launchableUrl, null);
                    }
                    else {
                        Log.d("XLApp", "onXWalkReady::fallback is: " + DEF_URL);
                        mXWalkView.load(DEF_URL, null);
                    }
                }
                else
                {
                    String appUrl = intent.getStringExtra("app_url");
                    String appLabel = intent.getStringExtra("app_label");

                    // Both extras must be present and the URL must be http(s); otherwise the
                    // default page loads and the title is left unchanged.
                    if(appUrl == null || appLabel == null || !isWebUrl(appUrl)){
                        Log.d("XLApp","onXWalkReady::fallback is: " +  DEF_URL);
                        mXWalkView.load(DEF_URL, null);
                    }
                    else {
                        Log.d("XLApp", "onXWalkReady::app_url is: " + appUrl);
                        Log.d("XLApp", "onXWalkReady::appLabel is: " + appLabel);
                        try {
                            mXWalkView.load(appUrl, null);
                            this.setTitle("XLApp [" + appLabel + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mXWalkView.load(DEF_URL, null);
                        }
                    }
                }
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before content is added, which is why this runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Orientation is fixed by device class: landscape when GUtils.isTablet says tablet,
        // portrait otherwise.
        if(GUtils.isTablet(this,this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        mXWalkView = findViewById(R.id.xwalkview_main);
        // The clients are attached before onStart's first load, so the spinner and the error
        // handling already cover the launch page.
        GUIClient uiClient = new GUIClient(this,mXWalkView);
        mXWalkView.setUIClient(uiClient);
        GXWalkResourceClient resourceClient = new GXWalkResourceClient(this,mXWalkView);
        mXWalkView.setResourceClient(resourceClient);
        mXWalkView.setHorizontalScrollBarEnabled(false);
    }

    protected void reload(){
        if(mXWalkView != null){
            // Each call queues its own attempt two seconds later on the main thread, so repeated
            // errors keep retrying at that pace.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String urlLoaded = mXWalkView.getUrl();
                    Log.d("XLApp", "Reloading " + urlLoaded);
                    // When the view reports no current URL, the default page is loaded instead.
                    if (urlLoaded == null) {
                        mXWalkView.load(DEF_URL, null);
                    }
                    else{
                        mXWalkView.load(urlLoaded, null);
                    }
                }
            }, 2000); // delay 2 secs
        }
    }

    @Override
    public void onStart() {
        // load the launch URL once; coming back to the app keeps its page
        if (!mLoaded) {
            mLoaded = true;
            // This runs before super.onStart and relies only on the view built in onCreate.
            onXWalkReady();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
