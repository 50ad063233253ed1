/*
 * Fills a grid with keyboard themes, each showing a preview image, a name from resources, and a
 * check mark on the current theme. Tapping a different theme saves its id to the keyboard
 * settings, asks App to show an interstitial, and redraws the affected rows. Names come from two
 * parallel resource arrays matched by theme id, not by position in the theme list.
 */
package com.raltetra;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.Settings;
import com.ethiopic.amharic.keyboard.ime.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeVH> {
    private final KeyboardTheme[] themes;
    final String[] themeNames;
    final int[] themeIds;
    /**
     * Starts from the saved theme, or -1 if none; selectedPosition stays -1 until the first tap
     * because the starting row's position is not looked up.
     */
    private int selectedThemeId = -1;
    private int selectedPosition = -1;
    private final Activity activity;

    public ThemeAdapter(KeyboardTheme[] keyboardThemes, Activity activity) {
        this.activity = activity;
        themes = keyboardThemes;
        Resources resources = App.getInstance().getResources();
        themeNames = resources.getStringArray(R.array.keyboard_theme_names);
        themeIds = resources.getIntArray(R.array.keyboard_theme_ids);
        KeyboardTheme theme = KeyboardTheme.getKeyboardTheme(App.getInstance());
        if (theme != null) {
            selectedThemeId = theme.themeId;
        }
    }

    /**
     * Linear search returning -1 when the id is absent; onBindViewHolder uses the result directly
     * as an index, so every theme id must appear in keyboard_theme_ids.
     */
    private int indexOfThemeId(int id) {
        for (int i = 0; i < themeIds.length; i++) {
            if (themeIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null theme array shows an empty grid.
        return themes == null ? 0 : themes.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeVH holder, final int position) {
        KeyboardTheme keyboardTheme = themes[position];
        // Only the row whose id matches the saved theme shows the check mark.
        holder.selectedView.setVisibility(keyboardTheme.themeId == selectedThemeId ? View.VISIBLE : View.GONE);
        holder.nameView.setText(themeNames[indexOfThemeId(keyboardTheme.themeId)]);
        holder.previewView.setImageResource(getThemeDrawable(keyboardTheme.themeId));
    }

    @NonNull
    @Override
    public ThemeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeVH(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_adapter, parent, false)
        );
    }

    /**
     * Maps known theme ids to preview drawables; any other id, such as 1 or 5, falls back to
     * tp_cyan.
     */
    private int getThemeDrawable(int themeId) {
        int resId;
        switch (themeId) {
            case 0:
                resId = R.drawable.tp_ics;
                break;
            case 2:
                resId = R.drawable.tp_default;
                break;
            case 3:
                resId = R.drawable.tp_material_light;
                break;
            case 4:
                resId = R.drawable.tp_material_dark;
                break;
            case 6:
                resId = R.drawable.tp_dark_blue;
                break;
            case 7:
                resId = R.drawable.tp_lemon;
                break;
            case 8:
                resId = R.drawable.tp_luxury;
                break;
            case 9:
                resId = R.drawable.tp_dr_abiy;
                break;
            case 100:
                resId = R.drawable.tp_light_bordered;
                break;
            case 101:
                resId = R.drawable.tp_dark_bordered;
                break;
            default:
                resId = R.drawable.tp_cyan;
                break;
        }
        return resId;
    }

    public class ThemeVH extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView previewView;
        final ImageView selectedView;

        public ThemeVH(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while the row is being rebound or removed, when no position is
                    // available.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    int old = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    int currentThemeId = themes[selectedPosition].themeId;
                    // Acts only when a different theme is tapped and Settings.getInstance().getSharedPreferences() returns
                    // non-null.
                    if (selectedThemeId != currentThemeId && Settings.getInstance().getSharedPreferences() != null) {
                        selectedThemeId = currentThemeId;
                        KeyboardTheme.saveKeyboardThemeId(selectedThemeId, Settings.getInstance().getSharedPreferences());
                        // The ad is attempted before the redraw; nothing is shown when no
                        // interstitial is ready.
                        App.getInstance().showInterstitial(activity);
                        // On the first tap the previously checked row's position is unknown, so
                        // the whole list is redrawn; afterwards only the old and new rows change.
                        if (old == -1) {
                            ThemeAdapter.this.notifyDataSetChanged();
                        } else {
                            ThemeAdapter.this.notifyItemChanged(selectedPosition);
                            ThemeAdapter.this.notifyItemChanged(old);
                        }
                    }
                }
            });
            nameView = itemView.findViewById(R.id.textView2);
            previewView = itemView.findViewById(R.id.imageView3);
            selectedView = itemView.findViewById(R.id.selectedIV);
        }
    }
}
