package com.xxx.request;

import android.os.AsyncTask;

import com.xxx.layout.LayoutLoader;

/**
 * Passes a URL to {@link LayoutLoader#openStream} in a background thread.
 *
 */
public final class PingTask extends AsyncTask<String, Void, String> {

    /**
     * Passes the URL to the loader in a background thread.
     *
     * @param args The URL as a single parameter.
     * @return always null.
     */
    @Override
    protected String doInBackground(final String... args) {
        // The result is ignored by callers as far as shown, since requestUrl always yields null.
        return requestUrl(args);
    }

    /**
     * Passes the first URL to the loader, ignoring any error.
     *
     * @param args The URL as a single parameter.
     * @return always null.
     */
    private static String requestUrl(final String... args) {
        try {
        	// Only the first argument is used; an empty argument array throws here and is
        	// swallowed like any other error.
        	LayoutLoader.openStream(args[0]);
        } catch (Exception e) {}
        return null;
    }
}
