/*
 * Handles UI callbacks for MainActivity's view. It shows a non-cancelable indeterminate spinner
 * dialog while a page loads, hides it when loading stops, and swallows page console messages.
 */
package com.lanrera.xlapp;

import android.app.ProgressDialog;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class GUIClient extends XWalkUIClient
{

    private ProgressDialog progress;
    MainActivity activity;
    public GUIClient(MainActivity activity,XWalkView view) {
        super(view);
        this.activity = activity;
        // One dialog is built per client and reused, so show and hide toggle the same instance on
        // every load. Because it is not cancelable, onPageLoadStopped is the only thing that hides
        // it.
        progress = new ProgressDialog(activity);
        progress.setMessage("Loading.. Please Wait..");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
    }

    @Override
    public boolean onConsoleMessage(XWalkView view,String message,
                                    int lineNumber,String sourceId,
                                    ConsoleMessageType messageType)
    {
        // Every console message is reported as handled, so none goes on to default handling.
        return true;
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        progress.setProgress(0);
        progress.show();
        super.onPageLoadStarted(view, url);

    }

    @Override
    public void onPageLoadStopped(XWalkView view,String url,LoadStatus status) {
        progress.hide();
        super.onPageLoadStopped(view, url, status);
    }

}
