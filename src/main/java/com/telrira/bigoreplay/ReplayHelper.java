/*
 * Downloads a JSON index and each JSON file it names from a base URL read from the system property
 * "replays.server" on every call. Each body is stored as a string in the default shared
 * preferences, and a CompletionListener is told when the round ends. Screens read the text back
 * through getPref. All fetches share one static client. The bitmap and text helpers stand apart
 * from the sync.
 */
package com.telrira.bigoreplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the replay server's lists into the app's preferences, and the helpers the screens share.
 */
public class ReplayHelper {
    /**
     * Static, so a single client instance is shared by every sync. Its requests run at once, so
     * each gets a context of its own over the client's: the one it shares holds the connection
     * last set in it, which another request may already have released.
     */
    private static AsyncHttpClient replayLoader = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built over the shared one reads attributes through to it, but
            // keeps whatever this request sets to itself.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static String getPref(Context context, String key) {
        // Yields "" when the key was never stored, so callers test isEmpty rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    private static void setPref(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPref right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores list.json under "list", then each file that its keys name under the file's name less
     * ".json". The listener is told once every fetch has answered, or at once when list.json
     * can't be had, so the lists stored before still show.
     */
    public static void syncReplayList(final Context context, final CompletionListener listener) {
        final String server = System.getProperty("replays.server", "http://static.replays.example");
        replayLoader.get(server + "/list.json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String list = new String(responseBody);
                // Stored before parsing, so even a list that is not valid JSON replaces the
                // previous one.
                setPref(context, "list", list);

                List<String> files = new ArrayList<>();
                try {
                    for (Iterator<String> iter = new JSONObject(list).keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        files.add(key.substring(key.lastIndexOf("/") + 1));
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor throws here, so a malformed list leaves
                    // files empty and the round ends just below.
                    e.printStackTrace();
                }
                // With nothing to fetch, no handler would ever answer. Since waiting then starts
                // at 0 and the loop is skipped, this is the round's only call.
                if (files.isEmpty()) {
                    listener.onComplete();
                }

                final int[] waiting = {files.size()};
                for (String file : files) {
                    // Drops the last five characters, the ".json" the names are taken to end in,
                    // so "top.json" is stored as "top".
                    final String name = file.substring(0, file.length() - 5);
                    // Fetched from the configured server by file name, not from the host the key
                    // names.
                    replayLoader.get(server + "/" + file, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            setPref(context, name, new String(responseBody));
                            answered();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failed file still counts as answered but stores nothing, so that
                            // name keeps its earlier value.
                            answered();
                        }

                        private void answered() {
                            // Pre-decrement: with three files, the third answer takes the count
                            // from 1 to 0, and only that answer calls the listener.
                            if (--waiting[0] == 0) {
                                listener.onComplete();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No preference is touched, so every list stored before remains.
                listener.onComplete();
            }
        });
    }

    /**
     * A video's name as plain text, with the HTML entities and markup it may carry decoded.
     */
    public static String convertText(String text) {
        // For example, "Rock &amp; Roll" becomes "Rock & Roll".
        return Html.fromHtml(text).toString();
    }

    /**
     * What the view shows, at its size.
     */
    public static Bitmap captureView(View view) {
        // createBitmap throws for a zero width or height, as on a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG under fileName in external storage.
     */
    public static File saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException only a stack trace is printed and the File is still returned, so
        // the result doesn't show whether anything was written.
        return file;
    }
}
