/*
 * Covers the hand-offs between MainActivity and the player screens. A tap on a featured video
 * starts YoutubeActivity with the id from its URL. A tap on a live channel starts LiveActivity,
 * which fetches its live_url and plays the address in the body. Ending, failing or leaving returns
 * to MainActivity with referer "live". startedBy checks each hand-off, and the test server
 * supplies every list and stream address.
 */
package com.telrira.bigoreplay;

import static com.telrira.bigoreplay.ReplayServer.idleUntil;
import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public final ReplayServer server = new ReplayServer();

    private static Intent startedBy(Activity activity, Class<?> started) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        // These screens replace one another instead of stacking, so the starter must be finishing.
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void aTapOnAVideoPlaysItsIdAndBackReturnsToANewMainScreen() throws Exception {
        // "new" is published empty so both home lists are stored and only one featured row
        // appears.
        server.publish("top", "[{\"name\": \"Clip\", \"view\": \"1\", \"thumbnail\": \"\", \"url\": \"https://youtu.be/abc123\"}]");
        server.publish("new", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = main.findViewById(R.id.recyclerView);
        idleUntil(() -> featured.getChildCount() == 1);
        featured.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent play = startedBy(main, YoutubeActivity.class);
        assertEquals("abc123", play.getStringExtra("id"));

        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, play).setup().get();
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf((WebView) youtube.findViewById(R.id.webView)).getLastLoadedUrl());
        youtube.onBackPressed();
        assertEquals("youtube", startedBy(youtube, MainActivity.class).getStringExtra("referer"));
    }

    @Test
    public void aTapOnALivePlaysTheStreamItsUrlNamesUntilItEnds() throws Exception {
        server.publish("top", "[]");
        server.publish("new", "[]");
        // live_url points back at the test server, whose /live/anna body is the stream address.
        server.publish("music", "[{\"small_img\": \"\", \"live_url\": \"" + server.url() + "/live/anna\", \"nick_name\": \"Anna\", \"status\": \"On air\"}]");
        // Only the URI string is compared later, so nothing needs to serve this address.
        server.files.put("/live/anna", "http://127.0.0.1:1/anna.m3u8\n");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView channels = main.findViewById(R.id.recyclerOnlineView);
        // The channel row and its inner grid each lay out one item before the tap.
        idleUntil(() -> channels.getChildCount() == 1 && ((RecyclerView) channels.getChildAt(0).findViewById(R.id.recyclerGridView)).getChildCount() == 1);
        ((RecyclerView) channels.getChildAt(0).findViewById(R.id.recyclerGridView)).getChildAt(0).performClick();
        Intent watch = startedBy(main, LiveActivity.class);
        assertEquals(server.url() + "/live/anna", watch.getStringExtra("live_url"));

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, watch).setup().get();
        assertEquals("Anna", ((TextView) live.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("On air", ((TextView) live.findViewById(R.id.status)).getText().toString());
        VideoView video = live.findViewById(R.id.videoView);
        // The video is set up only after the live_url body arrives, so the test waits for its
        // completion listener.
        idleUntil(() -> shadowOf(video).getOnCompletionListener() != null);
        // The newline ending the served body is not part of the URI.
        assertEquals("http://127.0.0.1:1/anna.m3u8", shadowOf(video).getVideoURIString());
        // Simulates the end of playback, which sends the screen back with referer "live".
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("live", startedBy(live, MainActivity.class).getStringExtra("referer"));
    }

    @Test
    public void aLiveWhoseUrlFailsReturnsToTheMainScreen() throws Exception {
        // /live/gone was never published, so the server answers 404.
        Intent watch = new Intent().putExtra("live_url", server.url() + "/live/gone");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, watch).setup().get();
        idleUntil(live::isFinishing);
        assertEquals("live", startedBy(live, MainActivity.class).getStringExtra("referer"));
    }

    @Test
    public void backWhileTheStreamUrlIsPendingLeavesOnceThoughTheUrlThenFails() throws Exception {
        // Port 0 picks a free port. Holding the accepted socket unanswered keeps LiveActivity's
        // request pending.
        try (ServerSocket pending = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Intent watch = new Intent().putExtra("live_url", "http://127.0.0.1:" + pending.getLocalPort() + "/live/late");
            LiveActivity live = Robolectric.buildActivity(LiveActivity.class, watch).setup().get();
            try (Socket asked = pending.accept()) {
                // Back while the request is still open leaves at once.
                live.onBackPressed();
                assertEquals("live", startedBy(live, MainActivity.class).getStringExtra("referer"));
                Thread.sleep(200);
                // The 404 arrives only after the activity has left.
                asked.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
                Thread.sleep(500);
                // Sleeping, then idling, delivers the failure callback; no second MainActivity
                // start may follow it.
                shadowOf(getMainLooper()).idle();
                assertNull(shadowOf(live).getNextStartedActivity());
            }
        }
    }
}
