package com.ixdenor.analytics.mobile.afn;

import android.app.Application;

/**
 * MoatAnalytics is a singleton that provides access to the Moat Analytics library
 * functionality
 */
public abstract class MoatAnalytics
{
    private static MoatAnalytics instance = null;

    /**
     * Starts Moat analytics.
     */
    public abstract void start(Application app);

    /**
     * Starts Moat analytics.
     * @param options MoatOptions object specifying analytics options
     */
    public abstract void start(MoatOptions options, Application application);

    /**
     * Prepares native display ad tracking.
     */
    public abstract void prepareNativeDisplayTracking(String adIds);

    /**
     * Used to get a singleton instance of MoatAnalytics. Falls back to a no-op
     * implementation if the real one cannot be created.
     * @return the MoatAnalytics instance
     */
    public static synchronized MoatAnalytics getInstance()
    {
        // Created on first call and kept for the process lifetime; synchronized so concurrent
        // first callers cannot build two instances.
        if (instance == null)
        {
            try
            {
                instance = new MoatAnalyticsImpl();
            }
            catch (Exception e)
            {
                // Any exception from the real constructor is logged and swallowed, so callers
                // always get a usable non-null object.
                MoatLogger.logException(e);
                // The fallback is cached too, so later calls never retry the real implementation.
                instance = new NoOp.MoatAnalytics();
            }
        }
        return instance;
    }
}
