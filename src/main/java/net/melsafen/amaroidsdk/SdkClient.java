/*
 * Builds a session report and, when it succeeds, a page view, both on a new thread. The report
 * carries the package's version name and code, the device brand, model, API level, screen layout
 * bits as decimal text, density and secure Android id. A page view follows only if the reply's
 * error code is 0 and the activity class carries TrackName; it uses the returned session id and
 * the annotation's name. The same account id goes with both calls, and any exception is logged and
 * ends the thread.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import net.melsafen.amaroidsdk.api.ApiClient;
import net.melsafen.amaroidsdk.dto.SonSession;

/**
 * Reports a session and the activity's page view; the account id is the app's string resource
 * "amaroid_account_id".
 */
public class SdkClient {

    public static void init(final Context context, Activity activity) {
        final TrackName trackName = activity.getClass().getAnnotation(TrackName.class);
        // The requests are made off the UI thread; a failure only leaves the page view unsent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // getIdentifier returns 0 when no such string resource exists, and
                    // getString(0) then throws, which the catch logs before any request is made.
                    String accountId = context.getString(context.getResources().getIdentifier(
                            "amaroid_account_id", "string", context.getPackageName()));
                    SonSession session = ApiClient.getInstance().sendSession(context.getPackageName(),
                            info.versionName, info.versionCode, null, null, null, Build.BRAND, Build.MODEL,
                            Build.VERSION.SDK_INT, String.valueOf(context.getResources().getConfiguration().screenLayout),
                            context.getResources().getDisplayMetrics().densityDpi, null, null,
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                            null, accountId);
                    if (session.getErrorCode() == 0 && trackName != null)
                        ApiClient.getInstance().sendPageView(session.getSessionId(), trackName.value(), accountId);
                } catch (Exception e) {
                    Log.e("Analytics", "init failed", e);
                }
            }
        }).start();
    }
}
