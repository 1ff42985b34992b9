/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.norrozo.wordscrush;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.norrozo.wordscrush.permission.C2D_MESSAGE";
    }
}
