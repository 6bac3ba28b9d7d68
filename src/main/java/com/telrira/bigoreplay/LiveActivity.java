/*
 * Plays one live stream: the "live_url" extra names an address that is fetched, and the trimmed
 * response body is taken as the stream address handed to a VideoView, which starts once prepared.
 * The "nick_name" and "status" extras only fill two labels. Every way out leads through
 * returnToMain: a failed fetch, an exception while setting up the player, a playback error and the
 * end of the stream. A banner ad is loaded alongside.
 */
package com.telrira.bigoreplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LiveActivity extends Activity {
    /**
     * Static, so one client serves every instance of this screen; requests are tied to the
     * activity passed as context, which is what lets returnToMain cancel only this screen's
     * request.
     */
    private static AsyncHttpClient streamLoader = new AsyncHttpClient();

    /**
     * MainActivity finishes itself before opening this screen, so leaving has to start a new one
     * rather than pop back to it. The "referer" extra marks where the new one came from. A stream
     * address request still pending is cancelled, so its answer can't lead back a second time.
     */
    private void returnToMain() {
        // The true argument lets a request that is already running be interrupted, not just one
        // still queued.
        streamLoader.cancelRequests(this, true);
        Intent i = new Intent(LiveActivity.this, MainActivity.class);
        i.putExtra("referer", "live");
        startActivity(i);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_layout);

        // Content is laid out under the status bar; on Lollipop and later the bar is also made
        // transparent and translucent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final TextView nickName = (TextView) findViewById(R.id.nick_name);
        nickName.setText(getIntent().getStringExtra("nick_name"));
        final TextView status = (TextView) findViewById(R.id.status);
        status.setText(getIntent().getStringExtra("status"));
        String liveUrl = getIntent().getStringExtra("live_url");
        // The request is started with this activity as its context, matching the cancelRequests
        // call in returnToMain.
        streamLoader.get(this, liveUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response body holds the address of the actual stream
                final String streamUrl = new String(responseBody).trim();
                // View setup is posted to the main thread, whichever thread delivers this
                // callback.
                LiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final VideoView view = (VideoView) findViewById(R.id.videoView);
                            // The controller supplies the on-screen playback controls, placed
                            // relative to the video view.
                            final MediaController controller = new MediaController(LiveActivity.this);
                            controller.setAnchorView(view);
                            view.setMediaController(controller);

                            Uri video = Uri.parse(streamUrl);
                            view.setVideoURI(video);

                            // Playback starts only once the player reports the stream prepared;
                            // starting before that has nothing to play.
                            view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    view.requestFocus();
                                    view.start();
                                }
                            });

                            view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    // The player is detached from the surface, reset to its idle
                                    // state and reattached before the screen closes.
                                    player.setDisplay(null);
                                    player.reset();
                                    player.setDisplay(view.getHolder());
                                    returnToMain();
                                }
                            });

                            view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer player, int what, int extra) {
                                    player.setDisplay(null);
                                    player.reset();
                                    player.setDisplay(view.getHolder());
                                    returnToMain();
                                    // Returning true marks the error handled, so VideoView shows
                                    // no error dialog of its own on the closing screen.
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            // Any exception while wiring up the player also returns to the list,
                            // so the screen is never left without a stream.
                            returnToMain();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed fetch, such as a network error or an error status, returns at once;
                // nothing is shown on this screen.
                returnToMain();
            }

            @Override
            public void onStart() {

            }
        });

        // The ads SDK is initialised with the application id before the banner's request is built.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        // The emulator is registered as a test device, so it receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }
}
