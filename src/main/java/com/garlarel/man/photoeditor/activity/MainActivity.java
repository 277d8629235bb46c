/*
 * Shows the photo named by the "path" extra, lets the user change its brightness with a slider,
 * and opens other screens for hair, add-ons, background and saving, then acts on their results.
 * Glide loads the photo into originalBitmap and the static displayBitmap; the slider derives
 * displayBitmap from originalBitmap, and an OK result with request code 5 makes whatever
 * displayBitmap then holds the new originalBitmap. An OK result with code 1 from the save screen
 * closes this screen with OK too. The hair colour button toggles the beautyLayout panel, while
 * back and the other buttons only hide it.
 */
package com.garlarel.man.photoeditor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garlarel.man.photoeditor.R;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout hairLayout, hairColorLayout, addOnLayout, backgroundLayout, beautyLayout;
    ImageView imageView;
    /**
     * Static, so any class can read or replace these bitmaps; displayBitmap is the image as
     * currently shown, after brightness, and is what a code-5 result adopts.
     */
    public static Bitmap cachedBitmap, displayBitmap;
    /**
     * The base that brightness is computed from; null until Glide delivers the photo.
     */
    Bitmap originalBitmap;
    SeekBar brightnessBar;
    String imagePath;


    // Scales the RGB channels by the given factor and adds a small constant offset.
    public static Bitmap adjustBrightness(Bitmap src, float brightness) {
        // Row n gives output channel n, so R' = brightness·R + 1 (on the 0..255 scale), and
        // likewise for G and B, while alpha is copied unchanged. With brightness 0.5 a red of 200
        // becomes 101; results beyond 255 are clamped, so 1.5 on 200 gives 255.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                brightness, 0, 0, 0, 1,
                0, brightness, 0, 0, 1,
                0, 0, brightness, 0, 1,
                0, 0, 0, 1, 0
        });
        // Draws into a new bitmap of the same size and config, so src is left as it was and can be
        // scaled again for the next slider value.
        Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        c.drawBitmap(src, 0, 0, paint);
        return b;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 5 is shared by the hair, add-on and background screens. The slider is not reset
            // here, so later slider moves scale this adopted image rather than the one first
            // loaded.
            if (requestCode == 5) {
                imageView.setImageBitmap(null);
                originalBitmap = displayBitmap;
                imageView.setImageBitmap(originalBitmap);
            } else if (requestCode == 1) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel if it is open; only when the panel is hidden does it ask
        // before leaving.
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            beautyLayout.setVisibility(View.GONE);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Do you want to exit?");
            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Leaving through the dialog reports OK to the caller, the same result a
                    // finished save gives.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
            // getButton returns the buttons only once the dialog has been shown, which is why the
            // colours are set after show().
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the window is set up
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        imagePath = getIntent().getStringExtra("path");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("Man Hairstyle");
        // The support toolbar builds its title TextView itself; finding the child whose text
        // equals the title is how its size and font asset get changed. Only the first match is
        // styled.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(17);
                    tv.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.regular_font)));
                    break;
                }
            }
        }

        hairLayout = findViewById(R.id.lout_hair);
        hairColorLayout = findViewById(R.id.lout_hair_color);
        addOnLayout = findViewById(R.id.lout_add_on);
        backgroundLayout = findViewById(R.id.lout_bg);
        beautyLayout = findViewById(R.id.lout_beauty);
        imageView = findViewById(R.id.ivImageview);
        brightnessBar = findViewById(R.id.seekBrightness);
        // Set before the listener is attached, so no adjustment runs here; 100 maps to a factor of
        // 1.0.
        brightnessBar.setProgress(100);

        RequestOptions requestOptions = new RequestOptions();
        // Turns off Glide's disk cache for this manager's requests, so each load, including a
        // reset, goes back to imagePath.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        RequestManager requestManager = Glide.with(this);
        requestManager.setDefaultRequestOptions(requestOptions);
        // The load is asynchronous: the callback runs later on the main thread, and until then
        // originalBitmap stays null and the slider does nothing.
        requestManager.asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
            @Override
            public final void onResourceReady(Bitmap b, Transition<? super Bitmap> transition) {
                // Both fields point at the same bitmap until the slider makes a scaled copy.
                originalBitmap = b;
                displayBitmap = b;
                imageView.setImageBitmap(b);
            }
        });

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Always works from originalBitmap so repeated slider moves do not compound;
                // progress 40 gives a factor of 0.4. Until a photo has loaded there is none.
                if (originalBitmap == null) {
                    return;
                }
                displayBitmap = adjustBrightness(originalBitmap, progress / 100f);
                imageView.setImageBitmap(displayBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        hairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (beautyLayout.getVisibility() == View.VISIBLE)
                    beautyLayout.setVisibility(View.GONE);
                // Hair and add-on open the same screen and differ only in the asset string passed
                // as "path"; both use code 5, so their results are handled alike.
                Intent intent = new Intent(MainActivity.this, HairActivity.class);
                intent.putExtra("path", getResources().getString(R.string.asset_hair));
                startActivityForResult(intent, 5);
            }
        });

        hairColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the panel between visible and gone.
                beautyLayout.setVisibility(beautyLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        addOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (beautyLayout.getVisibility() == View.VISIBLE)
                    beautyLayout.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, HairActivity.class);
                intent.putExtra("path", getResources().getString(R.string.asset_addon));
                startActivityForResult(intent, 5);
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (beautyLayout.getVisibility() == View.VISIBLE)
                    beautyLayout.setVisibility(View.GONE);
                // The crop screen gets no extras and shares code 5, and so the same result
                // handling.
                Intent i = new Intent(MainActivity.this, CropActivity.class);
                startActivityForResult(i, 5);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_home) {
        getMenuInflater().inflate(R.menu.menu_home, menu_home);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Code 1 ties this request to the branch in onActivityResult that closes this screen on
        // OK.
        if (item.getItemId() == R.id.menu_save) {
            startActivityForResult(new Intent(MainActivity.this, PhotoEditActivity.class), 1);
        } else if (item.getItemId() == R.id.menu_reset) {
            // Reloads the image from imagePath and discards every edit, including brightness,
            // whose slider goes back to 100.
            brightnessBar.setProgress(100);
            // Moving the slider back to 100 can fire the listener on the old originalBitmap first;
            // the reload below then replaces both fields.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            RequestManager requestManager = Glide.with(this);
            requestManager.setDefaultRequestOptions(requestOptions);
            requestManager.asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                @Override
                public final void onResourceReady(Bitmap b, Transition<? super Bitmap> transition) {
                    originalBitmap = b;
                    displayBitmap = b;
                    imageView.setImageBitmap(null);
                    imageView.setImageBitmap(b);
                }
            });
        }
        return true;
    }
}
