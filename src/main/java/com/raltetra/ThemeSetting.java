/*
 * Activity that lists the keyboard themes in a two-column grid. On creation it starts loading ads
 * through the MAX path, since it passes itself as the activity, and pressing back tries to show an
 * interstitial before closing.
 */
package com.raltetra;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.ethiopic.amharic.keyboard.ime.R;

public class ThemeSetting extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        App.getInstance().showInterstitial(this);
        // The ad is started before super closes the activity, while the activity can still host
        // it.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);
        App.getInstance().loadInterstitials(this, false);
        RecyclerView recyclerView = findViewById(R.id.themesRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getApplicationContext(),
                2
        );
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new ThemeAdapter(KeyboardTheme.THEMES, this));
    }
}
