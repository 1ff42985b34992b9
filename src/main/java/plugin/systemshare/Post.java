/*
 * Immutable share payload that builds an ACTION_SEND intent from its fields.
 */
package plugin.systemshare;

import android.content.Intent;
import android.net.Uri;

public class Post {
    private final static String TAG = "Post";
    private final String subject;
    private final String body;
    private final Uri uri;
    private final String link;
    private final boolean smartUrl;

    public Post(String subject, String body, Uri uri, String link, boolean smartUrl) {
        this.subject = subject;
        this.body = body;
        this.uri = uri;
        this.link = link;
        this.smartUrl = smartUrl;
    }

    Intent asShareIntent(String network) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // With smartUrl true, the image is dropped and the intent is plain text even when uri is
        // set.
        if (uri != null && !smartUrl) {
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            shareIntent.setType("text/plain");
        }

        if (network != null) {
            // Only the Facebook fragment with a link shares the link instead of the body. For
            // example, network "facebook.katana" with link set gives EXTRA_TEXT equal to the link.
            if (network.equals("facebook.katana") && link != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.link);
                return shareIntent;
            }
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, this.body);
        return shareIntent;
    }
}
