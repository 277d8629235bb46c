/*
 * Robolectric tests of the start screen. Online, the promo-app list is stored as JSON in
 * ServerAdsPrefs and the banner appears. Offline, the banner still shows and an empty string is
 * stored. A tap in the more-apps list opens a store page. cachedPackages reads the stored JSON
 * back, so the checks compare package names rather than raw text.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.garlarel.man.photoeditor.activity.StartActivity;
import com.garlarel.man.photoeditor.model.PhotoItem;
import com.garlarel.man.photoeditor.utils.ColorPalette;
import com.garlarel.man.photoeditor.utils.ServerAdsPrefs;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * Parses the stored text as a JSON array of PhotoItem and keeps each packageName in stored
     * order, so order and repeats both count in the comparisons. The offline test checks the raw
     * text instead, since an empty string holds no array.
     */
    private static List<String> cachedPackages() {
        List<String> packages = new ArrayList<>();
        String json = ServerAdsPrefs.getServerAdsData(RuntimeEnvironment.getApplication());
        for (PhotoItem item : new Gson().fromJson(json, PhotoItem[].class)) {
            packages.add(item.packageName);
        }
        return packages;
    }

    @Test
    public void onlineStartCachesPromoAppsOnceWithoutOwnAndShowsBannerAfterAdError() throws Exception {
        final StartActivity start = (StartActivity) AppHost.launch(StartActivity.class);
        // Waits for the banner to show before reading the stored list, instead of waiting a fixed
        // time.
        waitFor(() -> start.findViewById(R.id.ivBanner).getVisibility() == View.VISIBLE);
        List<String> expected = java.util.Arrays.asList("com.garlarel.man.beard", "com.garlarel.man.suit", "com.garlarel.man.tattoo");
        assertEquals(expected, cachedPackages());

        // A second launch must leave the stored list identical: the same three packages, in the
        // same order, with no repeats.
        assertTrue(AppHost.launch(StartActivity.class) instanceof StartActivity);
        assertEquals(expected, cachedPackages());
    }

    @Test
    public void offlineStartGoesOnAfterTheSplashDelayAndShowsTheBanner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the screen takes its offline path, so the banner is already
        // visible when launch returns and the stored data is empty.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity start = (StartActivity) AppHost.launch(StartActivity.class);
        assertEquals(View.VISIBLE, start.findViewById(R.id.ivBanner).getVisibility());
        assertEquals("", ServerAdsPrefs.getServerAdsData(context));
    }

    @Test
    public void moreAppsTapOpensTheStorePageOfThatPackage() {
        StartActivity start = start(StartActivity.class, null);
        RecyclerView list = start.findViewById(R.id.listAds);
        assertEquals(ColorPalette.colors.length, list.getAdapter().getItemCount());
        // Item 2 must open ACTION_VIEW on the Play store details page for
        // ColorPalette.adPackageIds[2], so list positions must match that array.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + ColorPalette.adPackageIds[2], intent.getDataString());
    }
}
