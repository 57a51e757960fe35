/*
 * Reads the "referrer" string extra from an incoming broadcast, URL-decodes it and parses it as a
 * query string. When it carries an appUrl parameter, it asks GUtils.installShortCut to add a
 * shortcut labelled with appLabel. MainActivity.onXWalkReady parses xlapp-scheme launches in the
 * same way.
 */
package com.lanrera.xlapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

public class GBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null){
            Log.d("XLApp","GBroadcastReceiver::extras is null ");
            return;
        }

        String rawReferrer = extras.getString("referrer");
        Log.d("XLApp","GBroadcastReceiver::Referrer is: " + rawReferrer);

        if(rawReferrer != null){
            try
            {
                // If decoding fails, the exception is only printed and the undecoded string is
                // parsed as it is. For example, an encoded "appLabel%3DNews%26appUrl%3D..."
                // becomes "appLabel=News&appUrl=...", which makes the separators visible to the
                // parser.
                rawReferrer = URLDecoder.decode(rawReferrer, "UTF-8");
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }

            try
            {
                Log.d("XLApp","GBroadcastReceiver::Decoded Referrer is: " + rawReferrer);

                // dummy base URL so the referrer's query parameters can be parsed
                Uri uri = Uri.parse("http://www.example.com/abc.jsp?" + rawReferrer);
                String appLabel = uri.getQueryParameter("appLabel");
                if(appLabel == null){
                    appLabel = "UNKNOWN";
                }

                Log.d("XLApp","GBroadcastReceiver::appLabel is: " + appLabel);

                String appUrl = uri.getQueryParameter("appUrl");
                if(appUrl == null){
                    appUrl = "UNKNOWN";
                }
                Log.d("XLApp","GBroadcastReceiver::appUrl is: " + appUrl);

                // This checks the parameter again rather than the local, because appUrl was
                // already replaced by "UNKNOWN" when absent. A missing appUrl never creates a
                // shortcut, while a missing appLabel still does, labelled "UNKNOWN".
                if(uri.getQueryParameter("appUrl") != null){
                    GUtils.installShortCut(context, appLabel,appUrl);
                }

            }
            catch (Exception e)
            {
                // Any parse or shortcut failure is only printed, so onReceive never throws.
                e.printStackTrace();
            }
        }
    }
}
