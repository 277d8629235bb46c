/*
 * Shows a two-column grid of sticker image URLs, fetched page by page from a remote endpoint for
 * the category given in the launching intent. onCreate sets up the grid and, when online, starts
 * the first load and adds a scroll listener that requests later pages near the bottom.
 * StickerLoadTask posts the category and current page off the UI thread, then on the UI thread
 * parses the "records" array and appends each bg_url to stickerUrls, the list shared with the
 * adapter. The fields page and canLoadMore link the two sides: the listener clears canLoadMore
 * before a request, and the task sets it again and advances page only when a page arrives.
 */
package com.garlarel.man.photoeditor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.agrawalsuneet.dotsloader.loaders.TashieLoader;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.adapter.OnlineStickerAdapter;
import com.garlarel.man.photoeditor.utils.ConnectionChecker;
import com.garlarel.man.photoeditor.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerListActivity extends AppCompatActivity {
    GridLayoutManager layoutManager;
    OnlineStickerAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; a trailing null marks the loading row added while a
     * later page is fetched.
     */
    ArrayList<String> stickerUrls;
    Toolbar toolbar;
    StickerLoadTask loadTask;
    TashieLoader progressLoader;
    String catId;
    ConnectionChecker connectionChecker;
    Boolean hasInternet = false;
    /**
     * page is the next page to request; it starts at 1 and moves on only after a page with records
     * has been shown. The other three are refreshed on each downward scroll.
     */
    int page = 1, lastVisiblePosition, totalItemCount, visibleItemCount;
    /**
     * Guards against overlapping requests: false from the moment a load starts until a response
     * arrives, and left false after an empty page so no further loads start.
     */
    boolean canLoadMore=true;

    final class StickerLoadTask extends AsyncTask {
        /**
         * Posts the token, category id and current page to urls[0] and joins the response lines
         * without separators. Failures are only printed, so a failed request yields a partial or
         * empty string, which the JSON parsing in onPostExecute then rejects.
         */
        private String requestStickers(String... urls) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                Map<String, String> params = new HashMap<>();
                params.put("token", "YOUR_API_TOKEN");
                params.put("cat_id", "" + catId);
                params.put("page", "" + page);
                HttpUtils.openPostConnection(urls[0], params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                for (String line : HttpUtils.readLines()) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpUtils.closeConnection();
            return stringBuilder.toString();
        }

        protected final Object doInBackground(Object[] objArr) {
            return requestStickers((String[]) objArr);
        }

        protected final void onCancelled() {
            // The spinner is shown only for the first page, so only then is it hidden here.
            if (page == 1) {
                progressLoader.setVisibility(View.GONE);
                super.onCancelled();
            }
        }

        protected final void onPostExecute(Object obj) {
            String str = (String) obj;
            if (page == 1) {
                progressLoader.setVisibility(View.GONE);
            } else if (stickerUrls.get(stickerUrls.size() - 1) == null) {
                stickerUrls.remove(stickerUrls.size() - 1);
                adapter.notifyItemRemoved(stickerUrls.size());
            }
            try {
                Log.e("res", String.valueOf(str));
                JSONObject jSONObject = new JSONObject(str);
                JSONArray jSONArray = jSONObject.getJSONArray("records");
                if (jSONArray.length() != 0) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        jSONObject = jSONArray.getJSONObject(i);
                        stickerUrls.add(jSONObject.getString("bg_url"));
                    }
                    // The first successful page creates the adapter and attaches it; later pages
                    // only refresh it, since the list is shared.
                    if (page == 1) {
                        adapter = new OnlineStickerAdapter(StickerListActivity.this, stickerUrls);
                        recyclerView.setAdapter(adapter);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            public final int getSpanSize(int position) {
                                // Rows whose view type is 1 fill both grid columns; every other
                                // row fills one.
                                return stickerUrls != null && adapter.getItemViewType(position) == 1 ? 2 : 1;
                            }
                        });
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    canLoadMore = true;
                    page++;
                    return;
                }
                // An empty records array leaves canLoadMore false, so the scroll listener starts
                // no more requests.
                Toast.makeText(getApplicationContext(), "Please try later!! No sticker found", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed request is no end of the list: a later scroll tries again.
                canLoadMore = true;
                Toast.makeText(getApplicationContext(), "Please try later!! No sticker found", Toast.LENGTH_SHORT).show();
            }
        }

        protected final void onPreExecute() {
            if (page == 1) {
                progressLoader.setVisibility(View.VISIBLE);
            }
        }
    }

    final void loadStickers() {
        loadTask = new StickerLoadTask();
        // Each call needs a new task because an AsyncTask instance runs only once; page is read
        // when the request runs, not here.
        loadTask.execute(new String[]{"http://api.example/android_men_hairstyle/getBackground.php"});
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_overlay);
        catId = getIntent().getStringExtra("cat_id");
        connectionChecker = new ConnectionChecker(getApplicationContext());
        // Connectivity checked once here decides whether loading and the scroll listener are set
        // up at all.
        hasInternet = connectionChecker.isConnected();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        stickerUrls = new ArrayList<>();
        recyclerView = findViewById(R.id.listFrame);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        progressLoader = findViewById(R.id.pb);
        if (hasInternet) {
            loadStickers();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls are considered.
                    if (dy > 0) {
                        lastVisiblePosition=layoutManager.findLastVisibleItemPosition();
                        totalItemCount=layoutManager.getItemCount();
                        visibleItemCount=layoutManager.getChildCount();
                        // Loads when the last visible position plus the visible count reaches the
                        // total, e.g. position 15 with 6 visible and 20 items gives 21 >= 20, so
                        // it fires about one screen before the end.
                        if (canLoadMore && lastVisiblePosition + visibleItemCount >= totalItemCount) {
                            canLoadMore = false;
                            if (page != -1) {
                                hasInternet = connectionChecker.isConnected();
                                if (hasInternet) {
                                    // placeholder item while the next page loads
                                    stickerUrls.add(null);
                                    // The insertion notice is posted because RecyclerView rejects
                                    // adapter change notifications made during a scroll callback.
                                    StickerListActivity.this.recyclerView.post(new Runnable() {
                                        public final void run() {
                                            adapter.notifyItemInserted(stickerUrls.size() - 1);
                                        }
                                    });
                                    loadStickers();
                                } else {
                                    // Offline: a later scroll tries again.
                                    canLoadMore = true;
                                }
                            }
                        }
                    }
                }
            });
            return;
        }
        // Offline at start: the spinner is hidden and only a message is shown.
        progressLoader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Coonect to the internet to get the stickers!!", Toast.LENGTH_SHORT).show();
    }
}
