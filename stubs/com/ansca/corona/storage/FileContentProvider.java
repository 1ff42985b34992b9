// Stand-in for the Corona engine's file provider: names a file as a content Uri of the app.
package com.ansca.corona.storage;

import android.content.Context;
import android.net.Uri;

public class FileContentProvider {
    public static Uri createContentUriForFile(Context context, String fileName) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName()).path(fileName).build();
    }
}
