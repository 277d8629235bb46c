/*
 * Shows a splash screen, then always hands off to StartActivity and finishes. When the device is
 * online, a background task fetches a photoset listing from the Flickr REST API. It turns each
 * photo titled "name@package" into a PhotoItem, merges these into the list already saved in shared
 * preferences, and saves the result before moving on. When offline, a delayed Handler moves on
 * after a fixed pause instead. Every outcome of the task, including cancellation and unparseable
 * responses, leads to the same StartActivity launch, so the splash can never stay on screen.
 */
package com.garlarel.man.photoeditor.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.model.PhotoItem;
import com.garlarel.man.photoeditor.utils.ConnectionChecker;
import com.garlarel.man.photoeditor.utils.HttpUtils;
import com.garlarel.man.photoeditor.utils.ServerAdsPrefs;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Pause before leaving the splash when offline; 3000 ms holds the splash for 3 seconds.
     */
    private static int splashDelayMillis = 3000;
    Boolean connected;
    ConnectionChecker connectivityChecker;
    LoadPhotosTask loadTask;
    ArrayList<PhotoItem> photos;
    /**
     * Built once in the constructor so Gson can deserialize the saved JSON back into a List of
     * PhotoItem.
     */
    Type photoListType;

    /**
     * Raw AsyncTask: the first parameter is the request URL as a String, and the result is the
     * whole response body as one String.
     */
    final class LoadPhotosTask extends AsyncTask{

        /**
         * Cancellation still moves the user to StartActivity and closes the splash.
         */
        @Override
        protected void onCancelled() {
            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
            startActivity(intent);
            finish();

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] urls) {
            StringBuilder response = new StringBuilder();
            try {
                // The connection lives in a static HttpUtils field that readLines and
                // closeConnection work on, so this task must finish with it before another request
                // reuses it.
                HttpUtils.connection = (HttpURLConnection) new URL((String) urls[0]).openConnection();
                HttpUtils.connection.setUseCaches(false);
                HttpUtils.connection.setDoInput(true);
                HttpUtils.connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reading is tried even if opening failed; any IOException here just leaves the
            // response as it stands.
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
            photos = new ArrayList<>();
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                JSONArray photoJsonArray = mainJsonObject.getJSONObject("photoset").getJSONArray("photo");

                if (photoJsonArray.length() != 0) {
                    // Starts from the previously saved list when there is one, so new entries are
                    // added to it rather than replacing it.
                    photos = !(ServerAdsPrefs.getServerAdsData(getApplicationContext()).equals(""))?
                            new Gson().fromJson(ServerAdsPrefs.getServerAdsData(getApplicationContext()), photoListType):
                            new ArrayList<PhotoItem>();
                    for (int i = 0; i < photoJsonArray.length(); i++) {
                        JSONObject jsonObject = photoJsonArray.getJSONObject(i);
                        PhotoItem item = new PhotoItem();
                        String title[] = jsonObject.getString("title").split("@");
                        // A title without "@" names no package, so it is no promo app.
                        if (title.length < 2) {
                            continue;
                        }
                        Log.e("array", String.valueOf(title));
                        item.title = title[0];
                        item.packageName = title[1];
                        item.url = jsonObject.getString("url_o");
                        // Skips entries that point at this app's own package, and entries already
                        // in the list as judged by PhotoItem's equals.
                        if(!title[1].equals(getPackageName()) && !photos.contains(item)){
                            photos.add(item);
                        }
                    }

                    Gson gson = new Gson();
                    String json;
                    // A null list is saved as the JSON literal null rather than skipped.
                    if (photos == null) {
                        json = gson.toJson(JsonNull.INSTANCE);
                    } else {
                        // Serialized with the list's runtime class; the TypeToken is only needed
                        // when reading back.
                        json = gson.toJson(photos, photos.getClass());
                    }
                    // commit() writes synchronously, so the saved list is in place before
                    // StartActivity starts.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("Pref_server_ads_data", json).commit();
                    Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public SplashActivity() {
        this.connected = Boolean.FALSE;
        // Generic types are erased at runtime, so the anonymous TypeToken subclass records List of
        // PhotoItem for Gson.
        this.photoListType = new TypeToken<List<PhotoItem>>(){}.getType();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        // From API 26 the orientation is left unspecified; older versions are locked to portrait.
        if (Build.VERSION.SDK_INT >= 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        connectivityChecker = new ConnectionChecker(getApplicationContext());
        connected = connectivityChecker.isConnected();
        // Only one of the two branches below runs, and each ends by launching StartActivity.
        if(connected){
            loadTask = new LoadPhotosTask();
            loadTask.execute(new String[]{"https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos" +
                    "&api_key=YOUR_FLICKR_API_KEY" +
                    "&photoset_id=72157705790597851" +
                    "&extras=url_o" +
                    "&per_page=" +
                    "&page=" +
                    "&privacy_filter=" +
                    "&media=" +
                    "&format=json" +
                    "&nojsoncallback=1"});
        } else {
            // With no network there is nothing to fetch, so the splash just waits
            // splashDelayMillis and moves on.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, splashDelayMillis);
        }
    }
}
