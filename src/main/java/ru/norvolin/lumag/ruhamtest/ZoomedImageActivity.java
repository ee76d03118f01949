/*
 * Displays in the zoomed_image view the drawable whose resource id arrives in the starting intent;
 * QuestionActivity starts it when its question image is tapped.
 */
package ru.norvolin.lumag.ruhamtest;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one drawable over the whole screen; its id comes in EXTRA_RESOURCE_ID.
 */
public class ZoomedImageActivity extends AppCompatActivity {

    public static final String EXTRA_RESOURCE_ID = "ru.norvolin.lumag.ruhamtest.RESOURCE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomed_image);
        ImageView imageView = findViewById(R.id.zoomed_image);
        // An absent extra yields resource id 0.
        imageView.setImageResource(getIntent().getIntExtra(EXTRA_RESOURCE_ID, 0));
    }
}
