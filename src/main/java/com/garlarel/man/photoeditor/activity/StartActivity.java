/*
 * Acts as the app's landing screen: a pulsing start image opens HomeActivity, and a horizontal
 * RecyclerView shows StartAdAdapter items built from ColorPalette.colors. When the device is
 * online it requests a native ad. On success the ad replaces the fallback banner image; on error
 * the banner is shown. When offline the banner is shown at once. The native ad is held in a field
 * so that the load callback can reject stale ads and onDestroy can release it.
 */
package com.garlarel.man.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.adapter.StartAdAdapter;
import com.garlarel.man.photoeditor.utils.ColorPalette;
import com.garlarel.man.photoeditor.utils.ConnectionChecker;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    /**
     * Request code passed when HomeActivity is started for a result.
     */
    private static final int HOME_ACTIVITY = 1;
    ConnectionChecker connectivityChecker;

    Boolean connected = Boolean.FALSE;

    ImageView bannerImage, startImage;

    Animation zoomInAnimation, zoomOutAnimation;
    LinearLayoutManager layoutManager;
    RecyclerView adsRecyclerView;
    StartAdAdapter adapter;

    NativeAd nativeAd;
    NativeAdLayout nativeAdContainer;
    LinearLayout adLayout;


    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK to whichever activity started this one for a result, then closes
        // the screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The ad is only created when online, so it may be null here.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        connectivityChecker = new ConnectionChecker(getApplicationContext());
        connected = connectivityChecker.isConnected();

        nativeAdContainer = findViewById(R.id.native_ad_container);
        bannerImage = findViewById(R.id.ivBanner);
        startImage = findViewById(R.id.ivStart);

        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_zoomout);

        // The second setAnimation call replaces the first, so the view ends up attached to the
        // zoom-out animation.
        startImage.setAnimation(zoomInAnimation);
        startImage.setAnimation(zoomOutAnimation);

        // The two listeners chain each animation's end to the other's start, so once either runs
        // the image keeps zooming in and out until the activity goes away.
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                startImage.startAnimation(zoomOutAnimation);
            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                startImage.startAnimation(zoomInAnimation);
            }
        });

        if (connected) {
            String string = getResources().getString(R.string.facebook_native);
            nativeAd = new NativeAd(this, string);
            // The callbacks run later, after loadAd below; until then neither the banner nor the
            // ad container is made visible here.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load falls back to the static banner image.
                    bannerImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ignores callbacks for any ad other than the one currently held.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    bannerImage.setVisibility(View.GONE);
                    // Unregister last ad
                    nativeAd.unregisterView();

                    // Add the Ad view into the ad container.
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
                    // Inflate the Ad view.
                    adLayout = (LinearLayout) inflater.inflate(R.layout.lout_native_banner_ad, nativeAdContainer, false);
                    // The ad layout is inflated without attaching to the parent, then added
                    // explicitly.
                    nativeAdContainer.addView(adLayout);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
                    // The options view is inserted at index 0 after the container is cleared, so
                    // only one such view is present.
                    AdOptionsView adOptionsView = new AdOptionsView(StartActivity.this, nativeAd, nativeAdContainer);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Create native UI using the ad metadata.
                    AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // With no call to action the button is hidden but still takes up its space in
                    // the layout.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the button are registered as clickable; the media and
                    // icon views are passed separately for the ad to fill.
                    nativeAd.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            nativeAd.loadAd();
        } else  {
            // Offline, no ad is requested and the banner is shown straight away.
            bannerImage.setVisibility(View.VISIBLE);
        }


        adsRecyclerView = findViewById(R.id.listAds);
        // Horizontal, not reversed, so items scroll sideways from left to right.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        adsRecyclerView.setLayoutManager(layoutManager);
        adapter = new StartAdAdapter(StartActivity.this, ColorPalette.colors);
        adsRecyclerView.setAdapter(adapter);


        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                // Opens HomeActivity with request code HOME_ACTIVITY.
                startActivityForResult(intent, HOME_ACTIVITY);
            }
        });
    }
}
