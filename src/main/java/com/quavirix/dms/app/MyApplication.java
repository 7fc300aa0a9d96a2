/*
 * Keeps the single Application instance, set in onCreate, and a Volley request queue that is
 * created lazily and shared by every screen. getInstance returns null until onCreate has run. Each
 * added request is tagged with this class's TAG. The queue's URL rewriter can redirect requests to
 * another server through a system property.
 */
package com.quavirix.dms.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // the system property billack.server (e.g. http://127.0.0.1:8086) takes the place of
            // each request's scheme://host[:port]; unset, URLs go out as written
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty("billack.server");
                    // The property is read on every request, so a change takes effect without
                    // rebuilding the queue. The pattern replaces only the scheme and authority up
                    // to the first slash; the path and query are kept.
                    return server == null ? originalUrl : originalUrl.replaceFirst("^[A-Za-z]+://[^/]+", server);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
