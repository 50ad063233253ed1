/*
 * Builds a padded TextView in code, with no layout resource, and uses it as the whole screen. It
 * shows the app name, then " v" and the package's version name.
 */
package com.android.inputmethod.latin.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.ethiopic.amharic.keyboard.ime.R;

// Shows the app's name and version.
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        // 16 dp rounded to whole pixels; on a display density of 2.0 this gives 32 px on every
        // side.
        final int padding = ResourceUtils.dpToPx(getResources(), 16f);
        text.setPadding(padding, padding, padding, padding);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, the text ends in a bare " v".
            version = "";
        }
        text.setText(getString(R.string.app_name) + " v" + version);
        setContentView(text);
    }
}
