/*
 * Lists online sticker categories in a two-column grid. When the device is online, a background
 * task POSTs a token and the current page number to a category endpoint and parses the "records"
 * array into CategoryItem entries. On the first page it creates the adapter and sets a span
 * lookup; on later pages it removes a trailing null placeholder and refreshes the adapter. The
 * loader view is only shown and hidden for page 1. A result arriving with request code
 * ONLINE_STICKER is passed back to this activity's caller with its "url" extra, and the activity
 * then finishes.
 */
package com.garlarel.man.photoeditor.activity;

import android.content.Intent;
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
import com.garlarel.man.photoeditor.adapter.OnlineStickerListAdapter;
import com.garlarel.man.photoeditor.model.CategoryItem;
import com.garlarel.man.photoeditor.utils.ConnectionChecker;
import com.garlarel.man.photoeditor.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCategoryActivity extends AppCompatActivity {

    /**
     * Request code expected in onActivityResult; results under any other code are ignored.
     */
    private static final int ONLINE_STICKER = 4;

    Toolbar toolbar;
    RecyclerView categoriesRecycler;
    /**
     * dataLoaded starts true in the constructor and is set true again after each page that has
     * records.
     */
    Boolean connected, dataLoaded;
    /**
     * Page number sent with each request; it starts at 1, and page 1 is the only one that shows
     * and hides the loader.
     */
    int page;
    ArrayList<CategoryItem> categories;
    OnlineStickerListAdapter categoryAdapter;
    GridLayoutManager gridLayoutManager;
    ConnectionChecker connectivityChecker;
    LoadCategoriesTask loadTask;
    TashieLoader loader;

    /**
     * The first parameter is the endpoint URL as a String, and the result is the response body as
     * one String.
     */
    final class LoadCategoriesTask extends AsyncTask {

        @Override
        protected void onCancelled() {
            // The loader is hidden only for page 1, and super.onCancelled is called only in that
            // case too.
            if(page == 1){
                loader.setVisibility(View.GONE);
                super.onCancelled();
            }
        }

        @Override
        protected void onPreExecute() {
            if(page == 1){
                loader.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            StringBuilder response = new StringBuilder();

            try {
                // POSTs form fields token and page through the static connection that HttpUtils
                // keeps; the page value is built from the field when the request starts.
                HttpUtils.openPostConnection((String) urls[0], new HashMap<String, String>() {{
                    put("token","admin");
                    put("page", "" + page);
                }});
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reading goes ahead even if opening failed, so an I/O error leaves an empty or
            // partial body, which then fails to parse below.
            try {
                for (String line : HttpUtils.readLines()) {
                    response.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpUtils.closeConnection();
            return response.toString();
        }

        @Override
        protected void onPostExecute(Object obj) {
            String result = (String) obj;
            if(page == 1){
                loader.setVisibility(View.GONE);
            } else {
                // For later pages the list is expected to end in a null placeholder item; it is
                // removed and the adapter is told about the removal at that index.
                CategoryItem categoryItem = categories.get(categories.size() - 1);
                if (categoryItem == null) {
                    categories.remove(categories.size() - 1);
                    categoryAdapter.notifyItemRemoved(categories.size());
                }
            }
            try {
                // An empty or non-JSON body throws JSONException from the constructor below and
                // ends in the same "No sticker found" toast as an empty records array.
                Log.e("res", String.valueOf(result));
                JSONArray jsonArray = new JSONObject(result).getJSONArray("records");
                if (jsonArray.length() != 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CategoryItem item = new CategoryItem();
                        // Each record must carry cat_id, cat_name and cat_image_url; a missing key
                        // throws and stops the loop, keeping the items already added.
                        item.categoryId = jsonObject.getString("cat_id");
                        item.categoryName = jsonObject.getString("cat_name");
                        item.imageUrl = jsonObject.getString("cat_image_url");
                        categories.add(item);
                    }
                    if(page == 1){
                        // The adapter is created only once, on the first page with data, and
                        // shares the same categories list that later pages add to.
                        categoryAdapter = new OnlineStickerListAdapter(StickerCategoryActivity.this, categories);
                        categoriesRecycler.setAdapter(categoryAdapter);

                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Positions whose view type is 1 take both columns of the 2-column
                                // grid; every other item takes one.
                                return (categories != null && categoryAdapter.getItemViewType(position) == 1) ? 2 : 1;
                            }
                        });

                    } else {
                        // Later pages append to the shared list, so a full refresh shows them.
                        categoryAdapter.notifyDataSetChanged();
                    }
                    dataLoaded = true;
                } else {
                    Toast.makeText(getApplicationContext(), "Please try later!! No sticker found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please try later!! No sticker found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public StickerCategoryActivity() {
        this.connected = Boolean.FALSE;
        // Starts at page 1 with dataLoaded true.
        this.dataLoaded = true;
        this.page = 1;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_overlay);

        connectivityChecker = new ConnectionChecker(getApplicationContext());
        connected = connectivityChecker.isConnected();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        categories = new ArrayList<>();
        categoriesRecycler = findViewById(R.id.listFrame);
        // Two columns; the span lookup set after the first load lets some items stretch across
        // both.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        categoriesRecycler.setLayoutManager(gridLayoutManager);

        loader = findViewById(R.id.pb);

        if(connected){

            loadTask = new LoadCategoriesTask();
            loadTask.execute(new String[]{"http://stickers.example/android_men_hairstyle/getCategory.php"});

        } else {
            // Offline, nothing is requested, so the loader is hidden and a toast shown instead.
            loader.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Coonect to the internet to get the stickers!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the chosen sticker's "url" extra to this activity's caller and closes the
        // category list.
        if (resultCode == RESULT_OK && requestCode == ONLINE_STICKER) {
            Intent result = new Intent();
            result.putExtra("url", data.getStringExtra("url"));
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
