/*
 * Opens the theme picker and checks its two-column grid of ten named themes with the saved theme
 * ticked, which is position 1 with fresh preferences. Tapping position 5 saves theme id 7, moves
 * the tick and stores a nonzero lastAdShownTime_themes time in the app's preferences. A tap made
 * while the grid is waiting to be rebound leaves the saved theme unchanged.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.raltetra.App;
import com.raltetra.ThemeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets every item be laid out, since findViewHolderForAdapterPosition returns null
 * for items that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ThemeScreenTest {
    @Test
    public void gridTicksTheSavedThemeAndTappingStoresAnother() {
        ThemeSetting activity = Robolectric.buildActivity(ThemeSetting.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.themesRecycler);
        // Runs posted work so the grid's items are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] names = {"ICS", "Default", "Material Light", "Material Dark", "Dark Blue", "Lemon", "Luxury", "Dr Abiy",
                "Light Bordered", "Dark Bordered"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) item.findViewById(R.id.textView2)).getText().toString());
            // Only the saved theme's item shows the tick.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, item.findViewById(R.id.selectedIV).getVisibility());
        }

        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item at position 5 saves theme id 7, so adapter positions and theme ids differ.
        assertEquals(7, KeyboardTheme.getKeyboardTheme(activity).themeId);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.selectedIV).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selectedIV).getVisibility());
        // the interstitial (stand-in) was shown: its time is stored
        assertNotEquals(0, App.getInstance().getPrefs().getLong("lastAdShownTime_themes", 0));

        // a tap while the grid is being updated, before its rows are placed again, does nothing
        grid.getAdapter().notifyDataSetChanged();
        // getChildAt reads the child view directly, since view holder positions are not valid
        // until the next layout.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved theme is still 7 after the looper has run.
        assertEquals(7, KeyboardTheme.getKeyboardTheme(activity).themeId);
    }
}
