/*
 * Handles resource callbacks for MainActivity's view. It keeps http and https navigation inside
 * the view and hands any other scheme to the system as a VIEW intent. Load failures lead either to
 * a direct MainActivity.reload or to a dialog whose only button triggers that same delayed reload.
 */
package com.lanrera.xlapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class GXWalkResourceClient extends XWalkResourceClient
{
    MainActivity activity;
    public GXWalkResourceClient(MainActivity activity,XWalkView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url){
        // Returning false lets the view load the URL itself, and true means the navigation was
        // consumed here. A "tel:" link starts a VIEW intent and still returns true when no
        // activity can handle it, so the view never tries to load it.
        boolean handled = false;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("XLApp", "Error loading url " + url, e);
            }
            handled = true;
        }
        return handled;

    }

    @Override
    public void onReceivedLoadError(XWalkView view,int errorCode,String description,
                                    String failingUrl) {

        Log.d("XLApp","onReceivedLoadError, ["+errorCode+"] errorCode, "+ errorCode+" description, "+description+" failingUrl, "+failingUrl);
        // Error code -1 with a description starting "A network" gets a silent retry. Other errors
        // raise a dialog only when the failing URL ends in ".php", so failures of other resources
        // are only logged.
        if(errorCode == -1 && description.startsWith("A network")){
            activity.reload();
        }
        else if(failingUrl != null && failingUrl.endsWith(".php")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            if(!GUtils.isInternetConnected(activity)){
                alertDialogBuilder.setTitle("Network Not Detected. Please Enable First.");
            }
            else{
                alertDialogBuilder.setTitle("Error Loading resource["+errorCode+",("+description+")]");
            }

            // Because the dialog is not cancelable, back or outside taps cannot dismiss it, and
            // Yes is the only way out.
            alertDialogBuilder.setMessage("Click yes to reload").setCancelable(false)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            activity.reload();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
