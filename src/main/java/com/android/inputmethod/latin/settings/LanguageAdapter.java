/*
 * Shows one row per LanguageItem with a title, the dictionary status text, and an enable switch;
 * Amharic and Tigrinya rows also get a button naming the current Ge'ez layout. Toggling a switch
 * updates the item, rewrites pref_enabled_languages from every enabled item, and clears the
 * keyboard cache. The layout button opens a bottom-sheet-styled dialog of radio buttons. Picking a
 * different layout stores 30001 plus its index as current_geez_layout and updates every Amharic
 * and Tigrinya item so their rows rebind. Items are changed in place and are the same objects the
 * activity built.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.latin.download.DownloadMapper;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.ethiopic.amharic.keyboard.ime.R;
import com.raltetra.App;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.VH> {
    private SharedPreferences prefs;
    private ArrayList<LanguageItem> items;
    private final DownloadMapper downloadMapper;

    private final Context context;

    public LanguageAdapter(Context context, ArrayList<LanguageItem> items,
                           SharedPreferences prefs, DownloadMapper downloadMapper) {
        this.items = items;
        this.prefs = prefs;
        this.downloadMapper = downloadMapper;
        this.context = context;
    }

    /**
     * The whole list is rebuilt rather than edited, so it follows item order, and each code is
     * followed by a comma. For example, with English and Amharic enabled it writes "en,am,". After
     * each save an interstitial is shown. Nothing is saved when prefs is null.
     */
    private void saveEnabledLanguages() {

        if(prefs != null) {
            StringBuilder languages = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                LanguageItem li = items.get(i);
                if (li.enabled) languages.append(li.locale.getLanguage()).append(",");
            }

            prefs.edit().putString("pref_enabled_languages", languages.toString()).apply();
            App.getInstance().showInterstitial(null);
        }
    }

    /**
     * Uses the same am/ti prefix test as the activity, and notifies each changed row so it rebinds
     * showing the new layout name.
     */
    private void applyGeezLayoutToAll(int layout) {

        for(int i = 0; i < getItemCount(); i++) {

            LanguageItem item = items.get(i);
            if (item.languageCode.startsWith("am") ||
                    item.languageCode.startsWith("ti")) {
                item.geezLayout = layout;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The dialog and its radio buttons are built from scratch on each call; the chosen layout is
     * applied to item and then to every Amharic and Tigrinya item.
     */
    private void showLayoutDialog(LanguageItem item) {

        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View dialogView = inflater.inflate(R.layout.keyboard_layout_selection, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.BottomSheetDialogStyle));

        alertDialogBuilder.setView(dialogView);
        final AppCompatDialog alertDialog = alertDialogBuilder.create();
        final ImageButton ib = dialogView.findViewById(R.id.close_menu);
        if(alertDialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the sheet undimmed.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });

        final RadioGroup rblayouts = dialogView.findViewById(R.id.variantContainer);

        RadioGroup.LayoutParams rprms;
        // Each radio button is 42dp tall, with a start margin of 3 × 8 = 24dp and an end margin of
        // 8dp; one params object is reused for all of them.
        rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(context.getResources(), 42f));
        int spacing = ResourceUtils.dpToPx(context.getResources(), 8f);
        // setMarginStart exists from API 17, so older versions fall back to leftMargin.
        if(Build.VERSION.SDK_INT >= 17)
            rprms.setMarginStart(spacing * 3);
        else rprms.leftMargin = spacing * 3;
        rprms.rightMargin = spacing;

        // The layout is read from Settings' preferences, not the adapter's prefs field.
        // currentLayout is a zero-based index, so a stored 30003 gives 2.
        final SharedPreferences prefs = Settings.getInstance().getSharedPreferences();
        final int currentLayout =  prefs.getInt("current_geez_layout",
                30001) - 30001;

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean b) {

                // Checking one button unchecks the previous one and fires this listener with
                // false, so only the newly checked button acts.
                if(!b) return;
                if (compoundButton.getTag(R.id.layout_tag_id) != null) {

                    int newLayout = ((int) compoundButton.getTag(R.id.layout_tag_id));
                    // Picking the layout that is already current just closes the dialog.
                    if (newLayout != currentLayout) {

                        prefs.edit().putInt("current_geez_layout",
                                30001 + newLayout).apply();
                        item.geezLayout = newLayout + 30001;
                        // item is also in items, so this sets its layout again and refreshes every
                        // Amharic and Tigrinya row.
                        applyGeezLayoutToAll(item.geezLayout);

                    }

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }

            }
        };

        // The dialog can be left only by picking a layout or by the close button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        int[] colors = new int[2];
        colors[0] = ContextCompat.getColor(context, R.color.primary_text);
        colors[1] = ContextCompat.getColor(context, R.color.secondary_text);

        // The secondary color at alpha 100 of 255 tints the unselected radio buttons.
        int unselected = Color.argb(100,
                Color.red(colors[1]), Color.green(colors[1]), Color.blue(colors[1]));

        // The detail text color takes the primary color, divides its alpha by 1.3 and each RGB
        // channel by 1.5, and formats the result as hex for the font tag. For example, an opaque
        // 0xFF303030 gives alpha 196 and channels of 32, that is #c4202020.
        float dilute = 1.5f;
        String hex = "#" +
                Integer.toHexString(
                        Color.argb((int)(Color.alpha(colors[0]) / 1.3f),
                                (int)(Color.red(colors[0]) / dilute), (int)(Color.green(colors[0]) / dilute)
                                , (int)(Color.blue(colors[0]) / dilute)));

        TextView title;

        title = dialogView.findViewById(R.id.title);
        title.setTextColor(colors[0]);
        title.setText("የመጻፊያ አማራጮች - Keyboard Layouts");

        ib.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
        // Button i carries tag i, and the one where i == currentLayout uses the secondary color
        // for both its text and its tint.
        for (int i = 0; i < LanguageActivity.keyboardLayoutNames.length; i++) {
            RadioButton rb = new RadioButton(context.getApplicationContext());
            rb.setTextColor(i == currentLayout ? colors[1] : colors[0]);

            String text = "<b>" +
                    LanguageActivity.keyboardLayoutNames[i] +
                    "</b><br><i><small> <font color='" + hex + "'>" +
                    LanguageActivity.keyboardLayoutDetails[i] + "</font></i></small>";
            rb.setText(Html.fromHtml(text));
            rb.setTag(R.id.layout_tag_id, i);
            // setButtonTintList exists from API 21; older versions keep the default tint.
            if(Build.VERSION.SDK_INT >= 21)
                rb.setButtonTintList(ColorStateList.valueOf((i == currentLayout ? colors[1] : unselected)));

            rb.setBackgroundResource(R.drawable.seletor_bg_transparent);
            // The checked state is set before the listener is attached, so setting the initial
            // selection does not trigger a save.
            rb.setChecked(i == currentLayout);
            rb.setOnCheckedChangeListener(listener);
            // Adding the buttons to a RadioGroup makes them mutually exclusive.
            rblayouts.addView(rb, rprms);
        }

        alertDialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        LanguageItem item = items.get(position);
        holder.titleView.setText(item.displayName);
        holder.subtitleView.setText(item.statusText);
        holder.enableSwitch.setEnabled(!item.locked);
        holder.enableSwitch.setChecked(item.enabled);

        if((item.languageCode.startsWith("am") ||
                item.languageCode.startsWith("ti"))){
            // Only ids 30001 to 30009 map to the nine layout names; 0 or any other value hides the
            // chooser.
            if(item.geezLayout >= 30001 && item.geezLayout <= 30009) {

                holder.layoutChooser.setVisibility(View.VISIBLE);

                holder.layoutChooser.setText(LanguageActivity.keyboardLayoutNames[
                        item.geezLayout - 30001]);
                // The chooser is usable only while its language is enabled.
                holder.layoutChooser.setEnabled(holder.enableSwitch.isChecked());
                return;
            }
        }
        holder.layoutChooser.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.languages_adapter_item, parent, false);
        return new VH(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Listeners are set once per holder and look up the item by the current adapter position, so
     * they still act on the right item after the holder is rebound to another row.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView layoutChooser;
        public Switch enableSwitch;

        public VH(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            layoutChooser = itemView.findViewById(R.id.layout_chooser);
            enableSwitch = itemView.findViewById(R.id.enable_swicth);

            layoutChooser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is no longer bound to a valid position, so the
                    // click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    showLayoutDialog(items.get(getAdapterPosition()));
                }
            });

            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Binding sets the switch to its item's state; only a change of that state
                    // is saved.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION
                            || items.get(getAdapterPosition()).enabled == b) return;
                    items.get(getAdapterPosition()).enabled = b;
                    saveEnabledLanguages();
                    KeyboardLayoutSet.clearKeyboardCache();
                    // Keeps the chooser's enabled state matching the switch without rebinding the
                    // row.
                    layoutChooser.setEnabled(b);
                }
            });

        }


    }
}
