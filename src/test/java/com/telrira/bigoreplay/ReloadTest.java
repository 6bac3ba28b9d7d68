/*
 * Checks that MainActivity fills its home lists from the server when it resumes and again after a
 * minute of looper time. Also checks that syncReplayList finishes a round despite failed fetches
 * and keeps what it stored before. videos and lives build the JSON arrays, and text and items read
 * back what the rows show.
 */
package com.telrira.bigoreplay;

import static android.os.Looper.getMainLooper;
import static com.telrira.bigoreplay.ReplayServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloadTest {
    @Rule
    public final ReplayServer server = new ReplayServer();

    private static String videos(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // The builder holds only "[" before the first entry, so a comma goes before every
            // later one: videos("A", "B") gives [{...A...},{...B...}].
            json.append(json.length() > 1 ? "," : "").append("{\"name\": \"").append(name)
                    .append("\", \"view\": \"1,200\", \"thumbnail\": \"\", \"url\": \"https://youtu.be/x\"}");
        }
        return json.append("]").toString();
    }

    private static String lives(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // Every entry is identical, since only the count matters to the tests.
            json.append(i > 0 ? "," : "").append("{\"small_img\": \"\", \"live_url\": \"u\", \"nick_name\": \"n\", \"status\": \"s\"}");
        }
        return json.append("]").toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int items(View view, int id) {
        RecyclerView.Adapter adapter = ((RecyclerView) view.findViewById(id)).getAdapter();
        // A list with no adapter yet counts as 0 items.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void resumeAndEveryMinuteFillTheHomeListsFromTheServer() throws Exception {
        // "&amp;" is shown decoded, while "1,200" is shown unchanged.
        server.publish("top", videos("Rock &amp; Roll"));
        server.publish("new", videos("Fresh"));
        server.publish("music", lives(1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = activity.findViewById(R.id.recyclerView);
        RecyclerView channels = activity.findViewById(R.id.recyclerOnlineView);
        idleUntil(() -> featured.getChildCount() == 1 && channels.getChildCount() == 1);
        assertEquals("Rock & Roll", text(featured.getChildAt(0), R.id.name));
        assertEquals("1,200", text(featured.getChildAt(0), R.id.view));
        // The channel title is the list's key with a capital first letter: "music" shows as
        // "Music", and "dance" as "Dance".
        assertEquals("Music", text(channels.getChildAt(0), R.id.title_text));
        assertEquals(1, items(channels.getChildAt(0), R.id.recyclerGridView));

        server.publish("top", videos("One", "Two"));
        server.publish("new", videos("A", "B", "C"));
        server.publish("music", lives(2));
        server.publish("dance", lives(1));
        // Sixty seconds of looper time trigger the next sync. idleUntil then waits for its
        // answers.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        idleUntil(() -> featured.getChildCount() == 2 && channels.getChildCount() == 2);
        assertEquals("Two", text(featured.getChildAt(1), R.id.name));
        // The top and new lists sit elsewhere in the window, so they are looked up from the decor
        // view.
        assertEquals(2, items(activity.getWindow().getDecorView(), R.id.recyclerTopView));
        assertEquals(3, items(activity.getWindow().getDecorView(), R.id.recyclerNewView));
        assertEquals("Music", text(channels.getChildAt(0), R.id.title_text));
        assertEquals(2, items(channels.getChildAt(0), R.id.recyclerGridView));
        assertEquals("Dance", text(channels.getChildAt(1), R.id.title_text));
    }

    @Test
    public void aRoundCompletesWhenFetchesFailAndKeepsTheListsStoredBefore() throws Exception {
        server.publish("top", videos("Kept"));
        server.publish("gone", lives(1));
        // "gone" stays named in list.json but its file now answers 404.
        server.files.remove("/gone.json");
        int[] completed = {0};
        ReplayHelper.syncReplayList(getApplication(), () -> completed[0]++);
        idleUntil(() -> completed[0] == 1);
        assertEquals(videos("Kept"), ReplayHelper.getPref(getApplication(), "top"));
        // The round still completed once; "gone" was never stored, so it reads "".
        assertEquals("", ReplayHelper.getPref(getApplication(), "gone"));

        // With no files, list.json itself fails, the listener is called at once and "top" keeps
        // its earlier value.
        server.files.clear();
        ReplayHelper.syncReplayList(getApplication(), () -> completed[0]++);
        idleUntil(() -> completed[0] == 2);
        assertEquals(videos("Kept"), ReplayHelper.getPref(getApplication(), "top"));
    }
}
