/*
 * Shows an integer setting as a seek bar inside a preference row, with an optional info text view
 * beside it. The value lies in [min, max] while the bar runs from 0 to max - min, so each crossing
 * between them adds or subtracts min. Changes come from three places: a drag (synced once it
 * ends), a non-drag bar move (synced at once), keys on the row, and setValue. All of them pass
 * through applyValue, which clamps and persists. Info views from every bound row share one static
 * map, and each instance refreshes only the views mapped to itself.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.inputmethod.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Preference control to display a SeekBar with a label showing the value and title next to it
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener
{
    /**
     * Shared by all instances: maps each bound info TextView to the preference that bound it. Keys
     * are weakly held, so an entry goes away once its view is no longer referenced elsewhere.
     * Binding the same view again replaces its owner.
     */
    private static final WeakHashMap<TextView, SeekBarPreference> pageInfoViews = new WeakHashMap<>();
    private CharSequence infoText;
    /**
     * Key step read from attributes; 0 leaves the bar's own step in place. It is set only through
     * setKeyIncrement, which resets to 0 any step that is not below max.
     */
    private int keyIncrement = 0;
    /**
     * Step actually used by onKey, read back from the bar at each bind.
     */
    private int keyStep;
    private int max;
    private int min;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, progress changes
     * are not copied into value.
     */
    private boolean isTracking;

    public interface ValueProxy
    {
        void onValueChanged(int value);
    }

    /**
     * When non-null, it is told at the end of each drag.
     */
    private ValueProxy valueProxy;
    /**
     * Current value in [min, max], written through persistInt whenever it changes.
     */
    private int value;


    /**
     * Carries value, max and min for preferences that are not persistent, so they survive a
     * saved-state round trip.
     */
    private static class SavedState extends BaseSavedState
    {
        int max;
        int min;
        int value;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel source)
            {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };


        public SavedState(Parcel source)
        {
            super(source);
            // Reads in the same order writeToParcel writes: value, max, min. Changing one order
            // without the other swaps fields.
            value = source.readInt();
            max = source.readInt();
            min = source.readInt();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(max);
            dest.writeInt(min);
        }


        public SavedState(Parcelable superState)
        {
            super(superState);
        }
    }


    /**
     * Min 0 and max 100 are set before attributes are read, so they act as fallbacks when those
     * attributes are absent.
     */
    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        min = 0;
        max = 100;
        keyIncrement = 0;
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }


    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, com.ethiopic.amharic.keyboard.ime.R.style.PrferenceSeekBarPreference);
    }


    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, androidx.legacy.preference.R.attr.seekBarPreferenceStyle);
    }


    /**
     * Null or empty text clears the view to an empty string; the view is made visible in either
     * case.
     */
    private void updateInfoView(@NonNull TextView info)
    {
        if (TextUtils.isEmpty(infoText))
        {
            info.setVisibility(View.VISIBLE);
            info.setText("");
        }
        else
        {
            info.setText(infoText);
            info.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Maps a value onto bar progress; e.g. min 10 and value 35 give progress 25.
     */
    private int toProgress(int value)
    {
        return value - min;
    }


    /**
     * Order matters: max is read before the key increment because setKeyIncrement compares against
     * max. Attributes are read by index from the styleable array, which is recycled once read.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.J1, defStyleAttr, defStyleRes);
        setMax(a.getInt(1, max));
        setMin(a.getInt(4, min));
        setInfoText(a.getText(3));
        setKeyIncrement(a.getInt(8, 0));
        a.recycle();
    }


    /**
     * Clamps into [min, max] first; e.g. with 0..100, an input of 130 becomes 100 and -5 becomes
     * 0. Only a real change is stored and persisted. notifyChanged runs only when
     * callChangeListener is true, so syncFromBar, which passes false, stores without asking for a
     * rebind.
     */
    private void applyValue(int value, boolean callChangeListener)
    {
        if (value > max)
        {
            value = max;
        }
        if (value < min)
        {
            value = min;
        }
        if (value != this.value)
        {
            this.value = value;
            persistInt(value);
            if (callChangeListener)
            {
                notifyChanged();
            }
        }
    }


    /**
     * An increment of max or more falls back to 0, leaving the bar its own step. E.g. with max
     * 100, 5 stays 5 and 100 becomes 0.
     */
    private void setKeyIncrement(int keyIncrement)
    {
        if (keyIncrement < max)
        {
            this.keyIncrement = keyIncrement;
        }
        else
        {
            this.keyIncrement = 0;
        }
        notifyChanged();
    }


    public int getValue()
    {
        return value;
    }


    /**
     * Updates every bound info view that belongs to this preference.
     */
    public void refreshInfoViews()
    {
        // Walks the whole map because it holds the views of every instance; views owned by others
        // are skipped below.
        for (Map.Entry<TextView, SeekBarPreference> e : pageInfoViews.entrySet())
        {
            TextView v = e.getKey();
            SeekBarPreference spp = e.getValue();

            // make sure it's us
            if (spp != this)
            {
                continue;
            }
            updateInfoView(v);
        }
    }


    /**
     * Bound views are refreshed only when the text changes by equals; null to null, or equal text,
     * does nothing.
     */
    public void setInfoText(CharSequence infoText)
    {
        // identity is not the same as equality
        if ((infoText == null && this.infoText != null) || (infoText != null && !infoText.equals(this.infoText)))
        {
            this.infoText = infoText;
            refreshInfoViews();
        }
    }


    /**
     * Public entry point: clamps, persists and notifies through applyValue.
     */
    public void setValue(int value)
    {
        applyValue(value, true);
    }


    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // When restoring, the current value is the fallback if nothing is persisted. Otherwise the
        // default is cast to Integer, the type onGetDefaultValue supplies.
        setValue(restorePersistedValue ? getPersistedInt(value) : ((Integer) defaultValue).intValue());
    }


    @Override
    protected void onSetInitialValue(@Nullable Object defaultValue)
    {
        // The default is applied as given, through the same clamp and persist path.
        setValue((Integer) defaultValue);
    }


    /**
     * Returns early when progress already matches value - min. Otherwise it asks the change
     * listener with the raw progress and, on approval, stores progress + min without notifying.
     * E.g. min 10 and progress 25 store 35. A rejection snaps the bar back to value - min.
     */
    void syncFromBar(SeekBar seekBar)
    {
        final int progress = seekBar.getProgress();

        if (progress == (value - min))
        {
            return;
        }

        if (callChangeListener(progress))
        {
            applyValue(progress + min, false);
        }
        else
        {
            // Callback rejected the change. Force back to the current value.
            seekBar.setProgress(value - min);
        }
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        // don't steal clicks at the pref level...
        holder.itemView.setClickable(false);

        // The bar's max is max - min and its progress is value - min; e.g. min 10, max 50 and
        // value 30 give a 0..40 bar at 20.
        SeekBar sb = (AppCompatSeekBar) holder.findViewById(androidx.legacy.preference.R.id.seekbar);
        sb.setOnSeekBarChangeListener(this);
        sb.setMax(max - min);
        sb.setProgress(value - min);
        sb.setEnabled(isEnabled());
        // Without an increment the bar keeps the step that setMax computed.
        if (keyIncrement != 0) sb.setKeyProgressIncrement(keyIncrement);
        // Read back after any override, so onKey steps by exactly what the bar itself would use.
        keyStep = sb.getKeyProgressIncrement();

        // Key events on the row are handled by onKey in this class.
        holder.itemView.setOnKeyListener(this);

        // The info view is optional in the layout; when present, it is registered in the shared
        // map and filled at once.
        TextView infoTV = (TextView) holder.findViewById(com.ethiopic.amharic.keyboard.ime.R.id.asp_info);
        if (infoTV != null)
        {
            // have a weak reference in case something goes wrong. It's also easier to refresh if needed.
            pageInfoViews.put(infoTV, this);
            updateInfoView(infoTV);
        }
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // The default value attribute is read as an int, 0 when absent.
        return a.getInt(index, 0);
    }


    // Keys reach the preference row, so the value is stepped here.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // A disabled row leaves the key unhandled.
        if (!isEnabled())
        {
            return false;
        }

        // Every action except ACTION_UP steps the value, so a held key's repeated down events keep
        // stepping, and the up event itself is unhandled.
        if (event.getAction() != KeyEvent.ACTION_UP)
        {
            final int dir;
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    dir = -keyStep;
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    dir = keyStep;
                }
                break;
                // Minus and plus/equals step by keyStep with no layout-direction flip and return
                // at once.
                case KeyEvent.KEYCODE_MINUS:
                {
                    setValue(getValue() - keyStep);
                    return true;
                }
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS:
                {
                    setValue(getValue() + keyStep);
                    return true;
                }
                default:
                {
                    return false;
                }
            }
            // left/right follow the layout direction
            final int direction = (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) ? -dir : dir;
            // In RTL layouts left adds and right subtracts, e.g. keyStep 5 makes LEFT add 5.
            // setValue clamps, so steps past either end stop at min or max.
            setValue(getValue() + direction);
            return true;
        }
        return false;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Mid-drag changes wait for onStopTrackingTouch. Taps and key moves flagged fromUser sync
        // right away, while programmatic setProgress calls are not synced.
        if (fromUser && !isTracking)
        {
            syncFromBar(seekBar);
        }

        // Shows the bar's progress number in the info views on every callback, user-driven or not.
        setInfoText("" + progress);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        isTracking = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The flag is cleared first so the final position is synced once here, after the whole
        // drag.
        isTracking = false;

        if (seekBar.getProgress() != toProgress(value))
        {
            syncFromBar(seekBar);
        }
        if (valueProxy != null)
        {
            valueProxy.onValueChanged(toProgress(seekBar.getProgress()));
        }
    }


    @Override
    protected Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences restore from storage, so only the parent state is returned.
        if (isPersistent())
        {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = value;
        myState.max = max;
        myState.min = min;
        return myState;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Exact class match: any other state, including the parent's own, is handed straight to
        // the parent.
        if (!state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Bounds are restored before applyValue, so the restored value is clamped against them and
        // the notify rebinds the row.
        this.max = myState.max;
        this.min = myState.min;
        applyValue(myState.value, true);
    }


    /**
     * A changed max notifies, so a bound bar picks up the new range on rebind.
     */
    public void setMax(int max)
    {
        if (max != this.max)
        {
            this.max = max;
            notifyChanged();
        }
    }


    /**
     * Same as setMax, for the lower bound.
     */
    public void setMin(int min)
    {
        if (min != this.min)
        {
            this.min = min;
            notifyChanged();
        }
    }
}
