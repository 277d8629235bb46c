/*
 * Displays the image file named by the "imagepath" extra and offers one button that finishes with
 * RESULT_OK. The screen that started this one decides what that result does.
 */
package com.garlarel.man.photoeditor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.garlarel.man.photoeditor.R;

/**
 * Shows the saved photo. Its button ends with RESULT_OK, which closes the editors back to
 * HomeActivity.
 */
public class FinalImageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_image);
        ImageView imageView = findViewById(R.id.ivFinal);
        // The file is decoded at full size straight into the view, so whichever screen starts this
        // one must put the file path in the extra.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath")));
        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
