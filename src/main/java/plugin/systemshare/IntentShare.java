/*
 * Maps a network name to a package-name fragment and searches the apps that accept ACTION_SEND for
 * text or images for one whose package or activity name contains that fragment. It then starts a
 * share chooser for a Post. sendPost aims the intent at that one app, while showSelector leaves
 * the choice of app to the user. Both return false without doing anything when
 * NetworkConnectionDetector reports no connection.
 */
package plugin.systemshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class IntentShare {
    private static final String TAG = "IntentShare";

    /**
     * These values are substrings that getInstalledPackage looks for, not always full package
     * names.
     */
    private static final String FACEBOOK_PACKAGE = "facebook.katana";
    private static final String TWITTER_PACKAGE = "twitter";
    private static final String WHATSUP_PACKAGE = "com.whatsapp";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    public static String networkToPackage(String network)
    {
        if (network.equals("facebook"))
            return FACEBOOK_PACKAGE;
        if (network.equals("twitter"))
            return TWITTER_PACKAGE;
        if (network.equals("whatsapp"))
            return WHATSUP_PACKAGE;
        if (network.equals("instagram"))
            return INSTAGRAM_PACKAGE;

        // Unknown names log an error and yield null. Because equals is case sensitive, "Facebook"
        // with a capital letter is one of them. A null argument throws instead.
        Log.e(TAG, "not supported sharing network:" + network);
        return null;
    }

    public static String getInstalledPackage(Context context, String match)  {
        List<ResolveInfo> infos = getSendIntents(context);

        if (infos.isEmpty())
            return null;

        // The first matching entry wins. Text handlers are listed before image handlers, and the
        // same app may appear in both lists. Only the candidate names are lowercased, so match
        // must already be lowercase.
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.toLowerCase(Locale.US).contains(match)
                    || info.activityInfo.name.toLowerCase(Locale.US).contains(match)) {
                return info.activityInfo.packageName;
            }
        }

        return null;
    }

   public static boolean sendPost(Post post, Context context, String network) {

        if (!isConnected(context))
            return false;

       String installedPackage = getInstalledPackage(context, network);
       if (installedPackage == null) {
           return false;
       }
       // asShareIntent receives the fragment, not the package, so "facebook.katana" is what makes
       // Post pick the link text.
       Intent i = post.asShareIntent(network);
       i.setPackage(installedPackage);
       context.startActivity(Intent.createChooser(i, "شارك"));
       return true;
    }

    public static boolean showSelector(Post post, Context context, String title) {

        if (!isConnected(context))
            return false;

        context.startActivity(Intent.createChooser(post.asShareIntent(null), title));
        return true;
    }

    private static List<ResolveInfo> getSendIntents(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(emailIntent, 0);

        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setType("image/*");
        infos.addAll(context.getPackageManager().queryIntentActivities(imageIntent, 0));
        return infos;
    }

    private static boolean isConnected(Context context) {
        NetworkConnectionDetector detect = new NetworkConnectionDetector(context);
        return detect.isConnected();
    }

}
