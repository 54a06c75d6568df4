/*
 * Shows the image from the Classroom/cls.png asset, then opens MainActivity after about 1.5
 * seconds and closes itself. A missing or unreadable image is ignored, leaving the layout's
 * default.
 */
package org.zalmezo.evolve1demo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class SplashActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Load splash artwork from assets.
        try {
            ImageView iv = findViewById(R.id.splash_image);
            InputStream stream = getAssets().open("Classroom/cls.png");
            iv.setImageDrawable(Drawable.createFromStream(stream, null));
            stream.close();
        } catch (Exception ignored) {
        }

        // Show splash for 1.5 s then move to MainActivity.
        new Thread() {
            @Override
            public final void run() {
                try {
                    sleep(1500);
                } catch (Exception ignored) {
                }
                // Both calls run on the background thread once the sleep ends, even if it was
                // interrupted; finish removes the splash, so backing out of MainActivity does not
                // return here.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }.start();
    }
}
