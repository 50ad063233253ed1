/*
 * Draws the current Keyboard as rounded keys in the saved theme's colours and turns touches into
 * onKey calls on the listener. setKeyboard attaches the view so that the keyboard's onKeysChanged
 * can redraw it. Until a keyboard is set, drawing and touches do nothing. A repeatable key types
 * on touch-down and then on a timer while held, and every other key types on lift.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.Skin;

// Draws a Keyboard in the saved theme's colours and reports the keys that are tapped.
public class KeyboardView extends View {
    // Hears the keys that are typed.
    public interface OnKeyListener {
        void onKey(Key key);
    }

    public OnKeyListener listener;
    private Keyboard keyboard;
    private final Skin skin = new Skin();
    private KeyboardTheme theme;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Key pressedKey;
    // Times the repeats of a held key.
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after each call, so a held key keeps typing until ACTION_UP or
     * ACTION_CANCEL removes it from the handler.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            listener.onKey(pressedKey);
            handler.postDelayed(this, getResources().getInteger(skin.keyRepeatInterval));
        }
    };

    public KeyboardView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    // Shows the keyboard, in the saved theme.
    public void setKeyboard(Keyboard keyboard) {
        // Keyboards can come from KeyboardLayoutSet's cache and be reused, so the previous one is
        // detached and its onKeysChanged no longer redraws this view.
        if (this.keyboard != null) this.keyboard.view = null;
        this.keyboard = keyboard;
        keyboard.view = this;
        theme = KeyboardTheme.getKeyboardTheme(getContext());
        skin.textColor = theme.textColor;
        skin.iconColor = theme.textColor;
        // Both colours keep the text colour's RGB and replace its alpha byte. With text colour
        // 0xFF263238 the pressed colour is 0x60263238.
        skin.hintColor = (theme.textColor & 0xFFFFFF) | (skin.keyAlpha << 24);
        skin.pressedColor = theme.textColor & 0xFFFFFF | 0x60000000;
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(keyboard.width, keyboard.height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) return;
        canvas.drawColor(theme.backgroundColor);
        final float density = getResources().getDisplayMetrics().density;
        for (Key key : keyboard.keys) {
            // Keys with no label, icon or code, such as spacers, take up room but are not drawn.
            if (key.label == null && key.icon == 0 && key.code == 0) continue;
            // The key is inset 2dp at each side and by half the vertical gap at top and bottom, so
            // neighbouring keys show a gap.
            rect.set(key.x + 2 * density, key.y + key.verticalGap / 2f,
                    key.x + key.getWidth() - 2 * density, key.y + key.height - key.verticalGap / 2f);
            paint.setColor(key == pressedKey ? skin.pressedColor : theme.keyColor);
            canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
            if (key.label != null) {
                paint.setColor(skin.textColor);
                // Labels of three or more characters are drawn at 60% size.
                paint.setTextSize(skin.keyLetterSize * density * (key.label.length() > 2 ? 0.6f : 1f));
                // Shifting the baseline by half of ascent plus descent centres the text
                // vertically.
                canvas.drawText(key.label, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            } else if (key.icon != 0) {
                final Drawable icon = getContext().getDrawable(key.icon);
                // The icon is a third of the key's shorter side and is centred a third of the way
                // down, which leaves the lower part for its word.
                final int size = (int) (Math.min(rect.width(), rect.height()) / 3);
                final int top = (int) (rect.top + rect.height() / 3);
                icon.setBounds((int) rect.centerX() - size / 2, top - size / 2,
                        (int) rect.centerX() + size / 2, top + size / 2);
                icon.setColorFilter(skin.iconColor, PorterDuff.Mode.SRC_IN);
                icon.draw(canvas);
                // The placeholder shape says nothing alone: the key's word goes under it.
                final String word = getResources().getResourceEntryName(key.icon).replace("sym_keyboard_", "").split("_")[0];
                paint.setColor(skin.textColor);
                paint.setTextSize(skin.keyLetterSize * density / 2);
                // The word shrinks only when it is wider than the key less 2dp. Its size is scaled
                // by available width over measured width, and min keeps it from growing. For
                // example, the entry name sym_keyboard_language_switch gives the word language.
                paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * (rect.width() - 2 * density) / paint.measureText(word)));
                canvas.drawText(word, rect.centerX(), rect.bottom - rect.height() / 6, paint);
            }
            if (key.hintLabel != null && !key.hintLabel.equals(key.label)) {
                paint.setColor(skin.hintColor);
                paint.setTextSize(skin.keyLetterSize * density / 2);
                canvas.drawText(key.hintLabel, rect.right - 6 * density, rect.top + paint.getTextSize(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The key is chosen only at touch-down, and ACTION_UP types this same key.
                pressedKey = keyboard.keyAt((int) event.getX(), (int) event.getY());
                if (pressedKey != null && pressedKey.repeatable) {
                    listener.onKey(pressedKey);
                    handler.postDelayed(repeat, getResources().getInteger(skin.keyRepeatStartTimeout));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeat);
                // Repeatable keys already typed on touch-down, so only the others type here.
                if (pressedKey != null && !pressedKey.repeatable) listener.onKey(pressedKey);
                pressedKey = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                pressedKey = null;
                invalidate();
                return true;
        }
        return true;
    }
}
