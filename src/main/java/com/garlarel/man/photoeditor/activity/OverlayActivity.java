/*
 * Fetches overlay image URLs from a web service one page at a time and shows them in a two-column
 * grid. onCreate checks connectivity once and starts the background task for page 1; the task
 * posts the page number and reads the reply through HttpUtils, then on the main thread parses the
 * "records" array, appends each "image_url" to overlayUrls and creates or refreshes the adapter.
 * page advances only after a non-empty page parses, and only page 1 shows or hides the loader.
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

public class OverlayActivity extends AppCompatActivity {
    Toolbar toolbar;
    ArrayList<String> overlayUrls;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    OnlineStickerAdapter overlayAdapter;
    Boolean connected = false;
    ConnectionChecker networkChecker;
    private boolean pageLoaded = true;
    /**
     * Next page to request, starting at 1; the task callbacks also use it to pick page-1-only
     * behaviour.
     */
    int page = 1;
    OverlayLoadTask loadTask;
    TashieLoader loader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_overlay);

        networkChecker = new ConnectionChecker(getApplicationContext());
        connected = networkChecker.isConnected();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        overlayUrls = new ArrayList<>();
        recyclerView = findViewById(R.id.listFrame);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        loader = findViewById(R.id.pb);

        // Without a connection the loader is hidden and nothing is fetched.
        if (connected) {
            loadTask = new OverlayLoadTask();
            loadTask.execute(new String[]{"http://stickers.example/android_men_hairstyle/getSticker.php"});
        } else {
            loader.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Coonect to the internet to get the overlays!!", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * A raw AsyncTask: doInBackground gets the URL array and returns the reply text as an Object,
     * which onPostExecute casts back to String on the main thread.
     */
    final class OverlayLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            if (page == 1) {
                loader.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            if (page == 1) {
                loader.setVisibility(View.GONE);
                super.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            String res = (String) o;
            if (page == 1) {
                loader.setVisibility(View.GONE);
            } else {
                // On later pages a trailing null entry is dropped before new URLs are appended;
                // notifyItemRemoved gets the old last index, which is the new size, e.g. size 11
                // drops index 10 and notifies 10.
                if (overlayUrls.get(overlayUrls.size() - 1) == null) {
                    overlayUrls.remove(overlayUrls.size() - 1);
                    overlayAdapter.notifyItemRemoved(overlayUrls.size());
                }
            }

            try {
                Log.e("res", String.valueOf(res));

                // A reply that is not JSON or lacks "records" throws here, as does the empty
                // string a failed fetch returns, ending in the toast below with page unchanged.
                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("records");
                // An empty array shows a message and returns before page advances, so the next
                // request asks for the same page.
                if (!(jsonArray.length() == 0)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        overlayUrls.add(jsonObject1.getString("image_url"));
                    }

                    // The first page creates the adapter over the shared list; later pages add to
                    // that same list, so only a change notification is needed.
                    if (page == 1) {
                        overlayAdapter = new OnlineStickerAdapter(OverlayActivity.this, overlayUrls);
                        recyclerView.setAdapter(overlayAdapter);

                        // Items of view type 1 take the whole row.
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                // With two columns, 2 fills a row and 1 is a single cell;
                                // overlayUrls is set in onCreate, so the result depends on the
                                // view type.
                                return overlayUrls != null
                                        && overlayAdapter.getItemViewType(i) == 1 ? 2 : 1;
                            }
                        });
                    } else {
                        overlayAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try later!! No overlays found", Toast.LENGTH_SHORT).show();
                    return;
                }

                pageLoaded = true;
                page = page + 1;


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please try later!! No overlays found", Toast.LENGTH_SHORT).show();
            }

        }

        private String fetchOverlays(String... params) {
            StringBuilder stb = new StringBuilder();
            try {
                String url = params[0];
                // Sent as a form post with the page as a decimal string, e.g. "2" for the second
                // page.
                Map<String, String> post = new HashMap<>();
                post.put("token", "API_TOKEN_PLACEHOLDER");
                post.put("page", "" + page);
                HttpUtils.openPostConnection(url, post);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The open and the read are caught separately, so the read and close still run
                // after a failed open; lines read are joined with no separator, and an empty
                // string is returned if none were read.
                String[] response = HttpUtils.readLines();
                for (String s : response) {
                    stb.append(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpUtils.closeConnection();
            return stb.toString();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the main thread; the cast holds because execute was given a String array.
            return fetchOverlays((String[]) objects);
        }
    }

}
