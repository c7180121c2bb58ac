/*
 * Creates, on the first getInstance call, one Volley request queue and an image loader on it for
 * the whole process; every request URL passes through a rewriter before it is sent.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and image loader. The system property "dictionary.server", when set
 * (e.g. "http://127.0.0.1:8080"), replaces the dictionary and image server addresses in every
 * request.
 */
public class VolleySingleton {
    private static final String[] SERVERS = {"https://www.wordsite.example", "https://www.words.example"};
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                // The property is read on every request, so changing it at run time redirects the
                // next request; when it is unset every URL is sent unchanged.
                String server = System.getProperty("dictionary.server");
                for (String prefix : SERVERS) {
                    // Only the matching prefix is replaced: with server S, a URL made of the
                    // second prefix followed by /w/casa is sent as S followed by /w/casa.
                    if (server != null && url.startsWith(prefix)) {
                        return server + url.substring(prefix.length());
                    }
                }
                return url;
            }
        }));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, so at most 20 bitmaps are kept and the least recently
            // used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
