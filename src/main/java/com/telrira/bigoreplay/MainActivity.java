/*
 * Main screen with two tabs: home shows a featured list, horizontal rows of top and new replays
 * and one row per live channel, and explore searches all replays by name. The lists come from
 * preferences that ReplayHelper.syncReplayList fills; onComplete reparses them and refreshes the
 * adapters, building each adapter on its first call. A self-reposting Handler task runs that sync
 * at once on every resume and then every 60 000 ms until pause. Tapping an item opens LiveActivity
 * or YoutubeActivity and finishes this activity, so the static tab flag is what brings the next
 * instance back to the same tab. A drawer menu offers mail, a screenshot share, a web page and the
 * store listing.
 */
package com.telrira.bigoreplay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.squareup.picasso.Picasso;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, CompletionListener {
    /**
     * Static so it outlives this activity, which is finished whenever a video or live stream is
     * opened.
     */
    private static boolean homeTabSelected = true;

    private RelativeLayout homeView;
    private RelativeLayout exploreView;
    /**
     * Only its keys are used: each key names a feed, and every key except three fixed ones becomes
     * a channel row.
     */
    private JSONObject channelIndex;
    private JSONArray topVideos;
    private JSONArray newVideos;
    /**
     * Parsed from the "all" preference on the first search and then kept; onComplete does not
     * touch it.
     */
    private JSONArray allVideos;
    private JSONArray searchResults;
    private RecyclerView featuredRecycler;
    private RecyclerView topRecycler;
    private RecyclerView newRecycler;
    private RecyclerView searchRecycler;
    private RecyclerView channelRecycler;
    private VideoAdapter topVideoAdapter;
    private VideoAdapter newVideoAdapter;
    private ChannelAdapter channelAdapter;
    /**
     * reloadHandler and reloadTask are created by initReloadTask; onResume posts the task and
     * onPause removes it.
     */
    private Handler reloadHandler;
    private Runnable reloadTask;
    private FeaturedAdapter featuredAdapter;
    private Tracker analyticsTracker;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        switch (item.getItemId()) {
            case R.id.mail: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The message/rfc822 type limits the chooser to apps that handle mail.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@replays.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Replay Support");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send mail..."));

                break;
            }
            case R.id.share: {
                // From Marshmallow on, storage access is a runtime permission; any that are
                // missing are requested with code 333 and nothing is shared on this selection, so
                // sharing happens only on a later selection once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissions = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!permissions.isEmpty()) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), 333);
                        return false;
                    }
                }

                // The capture is delayed by 500 ms, which gives the drawer closed above time to
                // move off screen before the view is drawn into a bitmap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The root of the content view covers the whole window, so the toolbar and
                        // bottom bar are captured too.
                        View view = MainActivity.this.findViewById(android.R.id.content).getRootView();
                        Bitmap source = ReplayHelper.captureView(view);
                        File shareFile = ReplayHelper.saveBitmap(source, "bigo_screenshot.png");
                        // The image is shared as a file URI, with read permission granted to the
                        // receiving app.
                        Uri shareUri = Uri.fromFile(shareFile);

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                        share.setType("image/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        MainActivity.this.startActivity(Intent.createChooser(share, "Share..."));
                    }
                }, 500L);

                break;
            }
            case R.id.facebook: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/replaysexample")));

                break;
            }
            case R.id.rate: {
                // The market: scheme opens the store app; when no app handles it,
                // ActivityNotFoundException falls back to the store's web page.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK open it as a task of its own.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;
            }
        }

        return true;
    }

    /**
     * Only builds the task; nothing runs until onResume posts it, so this must be called before
     * the first onResume.
     */
    public void initReloadTask() {
        reloadHandler = new Handler();
        reloadTask = new Runnable() {
            public void run() {
                // The next run is scheduled before the sync starts, so the 60 000 ms cycle keeps
                // going even if the sync call throws.
                reloadHandler.postDelayed(this, 60000);
                // This activity is passed as the listener, and onComplete reads the preferences
                // the sync has written.
                ReplayHelper.syncReplayList(MainActivity.this.getApplicationContext(), MainActivity.this);
                System.out.println("Scheduling reload data 60000 milliseconds from now.");
            }
        };
    }

    /**
     * Called after each sync; a JSONException anywhere below aborts the rest of the refresh,
     * including the analytics event, and the lists keep their previous data.
     */
    @Override
    public void onComplete() {
        try {
            // "list" must parse as a JSON object, "top" and "new" as arrays.
            this.channelIndex = new JSONObject(ReplayHelper.getPref(this.getApplicationContext(), "list"));
            this.topVideos = new JSONArray(ReplayHelper.getPref(this.getApplicationContext(), "top"));
            this.newVideos = new JSONArray(ReplayHelper.getPref(this.getApplicationContext(), "new"));

            // Built only on the first call; FeaturedAdapter reads the topVideos field directly, so
            // later calls just notify it.
            if (this.featuredAdapter == null) {
                this.featuredAdapter = new FeaturedAdapter();
                this.featuredRecycler = (RecyclerView) findViewById(R.id.recyclerView);
                this.featuredRecycler.setAdapter(this.featuredAdapter);
                this.featuredRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                this.featuredRecycler.setNestedScrollingEnabled(false);
                OverScrollDecoratorHelper.setUpOverScroll(this.featuredRecycler, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            }
            this.featuredAdapter.notifyDataSetChanged();

            // Each sync hands the newly parsed arrays to the adapters that already exist.
            if (this.topVideoAdapter == null) {
                this.topVideoAdapter = new VideoAdapter(topVideos);
                this.topRecycler = (RecyclerView) findViewById(R.id.recyclerTopView);
                this.topRecycler.setAdapter(this.topVideoAdapter);
                this.topRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                this.topRecycler.setNestedScrollingEnabled(false);
                OverScrollDecoratorHelper.setUpOverScroll(this.topRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
            }
            // VideoAdapter keeps its own reference to the array, so the fresh one must be set
            // before notifying or the row would keep showing the old data.
            this.topVideoAdapter.items = topVideos;
            this.topVideoAdapter.notifyDataSetChanged();

            if (this.newVideoAdapter == null) {
                this.newVideoAdapter = new VideoAdapter(newVideos);
                this.newRecycler = (RecyclerView) findViewById(R.id.recyclerNewView);
                this.newRecycler.setAdapter(this.newVideoAdapter);
                this.newRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                this.newRecycler.setNestedScrollingEnabled(false);
                OverScrollDecoratorHelper.setUpOverScroll(this.newRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
            }
            this.newVideoAdapter.items = newVideos;
            this.newVideoAdapter.notifyDataSetChanged();

            // Channels are collected anew on each sync, so the rows follow the lives that start
            // and end.
            LinkedHashMap<String, JSONArray> channels = new LinkedHashMap<>();
            // Each key is the address of one feed, for example one ending in /music.json.
            for (Iterator<String> iter = this.channelIndex.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // Feeds with their own sections are skipped; the rest become channels named after their file
                if (!key.equalsIgnoreCase("http://static.replays.example/new.json") &&
                        !key.equalsIgnoreCase("http://static.replays.example/top.json") &&
                        !key.equalsIgnoreCase("http://static.replays.example/all.json")) {
                    // Cuts off everything up to the last slash and the final five characters: a
                    // key ending in /music.json gives "music", which names the preference read
                    // below, and capitalize turns it into the row title "Music".
                    String fileName = key.substring(key.lastIndexOf("/") + 1, key.length() - 5);
                    // Two keys that capitalise to the same title leave one row holding the later
                    // array, since put replaces the value.
                    channels.put(WordUtils.capitalize(fileName), new JSONArray(ReplayHelper.getPref(this.getApplicationContext(), fileName)));
                }
            }

            if (this.channelAdapter == null) {
                this.channelAdapter = new ChannelAdapter(channels);
                this.channelRecycler = (RecyclerView) findViewById(R.id.recyclerOnlineView);
                this.channelRecycler.setAdapter(this.channelAdapter);
                this.channelRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                this.channelRecycler.setNestedScrollingEnabled(false);
            }
            // The adapter's map is swapped for the fresh one so ended lives drop out and new ones
            // appear.
            this.channelAdapter.channels = channels;
            this.channelAdapter.notifyDataSetChanged();

            // Reached only after every list refreshed without a parse error.
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Reload").build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Content is drawn under the status bar, which becomes transparent and translucent on
        // Lollipop and later.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.homeView = (RelativeLayout) findViewById(R.id.homeView);
        this.exploreView = (RelativeLayout) findViewById(R.id.exploreView);

        // The visible panel follows the static flag, so a new instance reopens on the tab last
        // chosen.
        if (homeTabSelected) {
            this.homeView.setVisibility(View.VISIBLE);
            this.exploreView.setVisibility(View.GONE);
        } else {
            this.homeView.setVisibility(View.GONE);
            this.exploreView.setVisibility(View.VISIBLE);
        }

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // The bottom bar's default tab is set from the same flag so it agrees with the panel shown
        // above.
        bottomBar.setDefaultTab(homeTabSelected ? R.id.tab_home : R.id.tab_explore);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Tab ids other than these two change nothing.
                if (tabId == R.id.tab_home) {
                    homeTabSelected = true;
                    homeView.setVisibility(View.VISIBLE);
                    exploreView.setVisibility(View.GONE);
                } else if (tabId == R.id.tab_explore) {
                    homeTabSelected = false;
                    homeView.setVisibility(View.GONE);
                    exploreView.setVisibility(View.VISIBLE);
                }
            }
        });

        final EditText searchField = (EditText) findViewById(R.id.editText);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a search; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Both the keyword and each name are lowercased, so matching ignores case:
                    // "cat" matches a name "Funny CAT clips".
                    String keyword = searchField.getText().toString().toLowerCase();
                    // An empty keyword still returns true and leaves the previous results showing.
                    if (keyword != null && !keyword.isEmpty()) {
                        if (allVideos == null) {
                            try {
                                // If the stored list can't be parsed the search stops with false,
                                // and allVideos stays null so the next search tries again.
                                allVideos = new JSONArray(ReplayHelper.getPref(MainActivity.this.getApplicationContext(), "all"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        // Results are rebuilt on every search; an entry without a "name" is
                        // skipped through the catch below.
                        searchResults = new JSONArray();
                        for (int i = 0; i < allVideos.length(); i++) {
                            try {
                                JSONObject video = allVideos.getJSONObject(i);
                                if (video.getString("name").toLowerCase().indexOf(keyword) >= 0) {
                                    searchResults.put(video);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Each search builds a new adapter and layout manager for the results
                        // list.
                        VideoAdapter searchAdapter = new VideoAdapter(searchResults);
                        searchRecycler = (RecyclerView) findViewById(R.id.recyclerSearchView);
                        searchRecycler.setAdapter(searchAdapter);
                        searchRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                        searchRecycler.setNestedScrollingEnabled(false);
                        OverScrollDecoratorHelper.setUpOverScroll(searchRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
                        searchAdapter.notifyDataSetChanged();
                    }

                    return true;
                }

                return false;
            }
        });

        // The tracker is ready before onResume starts the first sync, whose onComplete sends an
        // event through it.
        this.analyticsTracker = GoogleAnalytics.getInstance(MainActivity.this).newTracker("UA-00000000-0");
        initReloadTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the pending run stops the chain, since each run only reposts itself while it
     * executes.
     */
    @Override
    public void onPause() {
        reloadHandler.removeCallbacks(reloadTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A delay of 0 syncs as soon as the screen resumes, then every 60 000 ms.
        reloadHandler.postDelayed(reloadTask, 0);
        super.onResume();
    }

    /**
     * One vertical row per channel; each row holds its own horizontal list of lives through a
     * LiveAdapter.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {
        private LinkedHashMap<String, JSONArray> channels;

        public ChannelAdapter(LinkedHashMap<String, JSONArray> channels) {
            this.channels = channels;
        }

        @Override
        public int getItemCount() {
            return this.channels.size();
        }

        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_content, parent, false);
            return new ChannelHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ChannelHolder holder, final int position) {
            // The map is copied to two lists so a position can be looked up; a LinkedHashMap
            // returns keys and values in the same order, so index i pairs a title with its array.
            ArrayList<String> keysList = new ArrayList<>(channels.keySet());
            ArrayList<JSONArray> valuesList = new ArrayList<>(channels.values());

            final String title = keysList.get(position);
            final JSONArray lives = valuesList.get(position);
            // A null array leaves the row unbound.
            if (lives != null) {
                holder.titleText.setText(title);
                // A new LiveAdapter and layout manager are set on each bind, since holders are
                // reused for other channels.
                LiveAdapter liveAdapter = new LiveAdapter(lives);
                holder.channelRecyclerView.setAdapter(liveAdapter);
                holder.channelRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.channelRecyclerView.setNestedScrollingEnabled(false);
                OverScrollDecoratorHelper.setUpOverScroll(holder.channelRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
            }
        }

        public class ChannelHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            RecyclerView channelRecyclerView;

            public ChannelHolder(final View itemView) {
                super(itemView);
                this.titleText = (TextView) itemView.findViewById(R.id.title_text);
                this.channelRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerGridView);
            }
        }
    }

    /**
     * Lists the lives of one channel; each item shows only a thumbnail that opens the stream.
     */
    private class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveHolder> {
        private JSONArray items;

        public LiveAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        @Override
        public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content, parent, false);
            return new LiveHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LiveHolder holder, int position) {
            final JSONObject live;
            try {
                live = this.items.getJSONObject(position);

                if (live != null) {
                    try {
                        // Images are resized to 100 by 100; a path Picasso rejects with
                        // IllegalArgumentException falls back to the launcher icon.
                        Picasso.with(MainActivity.this.getApplicationContext())
                                .load(live.getString("small_img"))
                                .resize(100, 100).into(holder.thumbnail);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        holder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                    }
                    // A missing key throws JSONException, which the outer catch logs, leaving the
                    // thumbnail without a click handler.
                    final String url = live.getString("live_url");
                    final String nickName = live.getString("nick_name");
                    final String status = live.getString("status");

                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The extra keys are the ones LiveActivity reads; this activity is
                            // finished right after, so LiveActivity returns by starting a new one.
                            Intent intent = new Intent(MainActivity.this, LiveActivity.class);
                            intent.putExtra("live_url", url);
                            intent.putExtra("nick_name", nickName);
                            intent.putExtra("status", status);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();

                            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Live").build());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public class LiveHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public LiveHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            }
        }
    }

    /**
     * Has no array of its own: it reads the activity's topVideos field, so it shows the same
     * replays as the top row, laid out vertically with a name and a view count.
     */
    private class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.FeaturedHolder> {
        @Override
        public int getItemCount() {
            return topVideos.length();
        }

        @Override
        public FeaturedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_content, parent, false);
            return new FeaturedHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FeaturedHolder holder, int position) {
            final JSONObject replay;
            try {
                replay = topVideos.getJSONObject(position);

                if (replay != null) {
                    holder.nameText.setText(ReplayHelper.convertText(replay.getString("name")));
                    // The view count is shown as the raw string from the feed.
                    holder.viewCountText.setText(replay.getString("view"));
                    try {
                        Picasso.with(MainActivity.this.getApplicationContext())
                                .load(replay.getString("thumbnail"))
                                .into(holder.thumbnail);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        holder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                    }
                    final String url = replay.getString("url");

                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, YoutubeActivity.class);
                            // The id is the part after the last slash: a url ending in /abc123
                            // gives "abc123", and one without a slash is passed whole.
                            intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();

                            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Play").build());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public class FeaturedHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView viewCountText;
            ImageView thumbnail;

            public FeaturedHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.name);
                this.viewCountText = (TextView) itemView.findViewById(R.id.view);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            }
        }
    }

    /**
     * Backs the top, new and search rows; onComplete replaces the items of the first two.
     */
    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
        private JSONArray items;

        public VideoAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content, parent, false);
            return new VideoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            final JSONObject replay;
            try {
                replay = this.items.getJSONObject(position);

                if (replay != null) {
                    try {
                        Picasso.with(MainActivity.this.getApplicationContext())
                                .load(replay.getString("thumbnail"))
                                .into(holder.thumbnail);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        // A thumbnail path Picasso rejects falls back to the launcher icon.
                        holder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                    }
                    final String url = replay.getString("url");

                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, YoutubeActivity.class);
                            // Same id rule as the featured list: the text after the last slash of
                            // "url".
                            intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();

                            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Play").build());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public class VideoHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public VideoHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            }
        }
    }
}
