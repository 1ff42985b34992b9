/*
 * Declares two static checkNotNull overloads on a class that cannot be instantiated; both accept
 * any object and return nothing.
 */
package com.ixdenor.analytics.mobile.afn.base.asserts;

public final class Asserts
{
    private Asserts()
    {
        // Prevent class from being instantiated.
    }

    public static void checkNotNull(Object thing) {
    }

    public static void checkNotNull(Object thing,
                                    String message) {
    }

}
