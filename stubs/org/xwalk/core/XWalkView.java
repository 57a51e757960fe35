// Stand-in for the Crosswalk runtime's XWalkView (Crosswalk is served by no registry here):
// it renders nothing; load() reports the page load to the UI client as the runtime would.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private String url;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Crosswalk fetches and renders the page, but this stub only records the URL and ignores
     * content.
     */
    public void load(final String url, String content) {
        this.url = url;
        final XWalkUIClient client = uiClient;
        // When no UI client is set, the load is recorded but neither start nor stop is reported.
        if (client == null) {
            return;
        }
        client.onPageLoadStarted(this, url);
        // The stop callback is posted to the main looper, so it runs only when a test idles the
        // looper, and every load ends as FINISHED.
        post(new Runnable() {
            @Override
            public void run() {
                client.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        // The client is only stored and never called here, so error and URL-override callbacks
        // happen only when tests invoke them directly.
        resourceClient = client;
    }
}
