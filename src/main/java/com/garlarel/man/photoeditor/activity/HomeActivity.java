/*
 * Starts the system picker for any image type and, when the picker returns a content URI, starts
 * MainActivity for a result with that URI in its "path" extra. onActivityResult handles both
 * answers and tells them apart by request code.
 */
package com.garlarel.man.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garlarel.man.photoeditor.R;

/**
 * Lets the user pick a photo from the gallery and opens the main editor on it.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult compares against to tell the picker's answer from the
     * editor's; they only need to differ from each other.
     */
    private static final int PICK_IMAGE = 1;
    private static final int MAIN_ACTIVITY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns nothing leaves the user here.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
            // The URI is passed as its string form, not as a Uri object.
            intent.putExtra("path", data.getData().toString());
            startActivityForResult(intent, MAIN_ACTIVITY);
        }
    }
}
