/*
 * Static Android helpers with no shared state, each working only from the Context passed in. One
 * builds a launcher shortcut whose intent reopens MainActivity and carries the URL and label as
 * extras. One reports whether the active network is connected. One classifies the screen as large
 * or not from its configured layout size.
 */
package com.lanrera.xlapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.text.TextUtils;
import android.util.Log;

public class GUtils
{
    /** Asks the launcher to pin a shortcut that opens MainActivity on appUrl, titled appLabel. */
    public static void installShortCut(Context context, String appLabel, String appUrl)
    {
        // The app_url and app_label extras travel inside the pinned shortcut and come back to
        // MainActivity when the user taps it.
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("app_url", appUrl);
        shortcutIntent.putExtra("app_label", appLabel);

        // ShortcutInfoCompat refuses an empty label
        String label = TextUtils.isEmpty(appLabel) ? "UNKNOWN" : appLabel;
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label + ":" + appUrl)
                .setShortLabel(label)
                .setIntent(shortcutIntent)
                .build();
        // A launcher that cannot pin makes this return false, and that result is only logged.
        boolean requested = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        Log.d("XLApp", "GUtils::installShortCut " + label + " requested: " + requested);
    }

    public static boolean isInternetConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isTablet(Context context, Activity activity)
    {
        // The mask keeps only the size bits, so LARGE and XLARGE pass the test below while SMALL,
        // NORMAL and UNDEFINED fail.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
