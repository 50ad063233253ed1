/*
 * Builds on-screen keyboard layouts in code and relabels a group of keys at run time, so that
 * typing a letter shows the characters that follow it in its run. setupKeyboard picks one of eight
 * builders from params.id.mode and params.geezLayoutId. Each builder works out row heights from
 * the size fields of params, places keys left to right through addKeyRow and createKey, flags some
 * keys into params.sequenceKeys, and then installs a KeyboardProxyActions. When a letter is typed,
 * that proxy rewrites the keyboard's sequence keys from the static sequencesByCode map, which the
 * static initializer fills once, and returns their characters as output text. Builders change
 * params in place (heights, gaps), and every flagged key must be added before reorderKeys and the
 * proxy read the list.
 */
package com.android.inputmethod.keyboard.jkb;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.KeyboardParams;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.utils.ArrayUtils;
import com.android.inputmethod.latin.utils.RunInLocale;
import com.ethiopic.amharic.keyboard.ime.R;
import com.raltetra.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static-only helper: nothing here keeps per-instance state, and all mutable shared data lives in
 * the static sequence map and its two counters.
 */
public class AmharicJavaKeyboard {

    public static final int[] EMPTY_INT_ARRAY = {};
    public static final char[] BASE_CHARS = new char[]{};
    public static final char[] PUNCTUATION_CHARS = new char[]{'\u1358', '\u1359', '\u135a', 0x2d80, 0x2d81, 0x2d82, 0x2d83, 0x2d84, 0x2d86, 0x2d87, 0x2d88, 0x2d89, 0x2d8a, 0x2d8b, 0x2d8c, 0x2d8d, 0x2d8e, 0x2d8f, 0x2d90, 0x2d91, 0x2d92,};
    /**
     * A zero-length run stored in sequencesByCode for codes that must count as registered
     * (hasSequence returns true for them) while supplying no characters, so fillSequenceLabels
     * clears every sequence key for such a code.
     */
    public static final char[] EMPTY_CHARS = new char[]{};

    /**
     * Ten characters. The sequence proxy writes them onto the sequence keys when the key whose
     * code equals the first of them is pressed. buildNumeralRowLayout also uses them as the
     * numeral row, with key width baseWidth divided by this length.
     */
    public static String NUMERAL_LABELS = "\u1369\u136a\u136b\u136c\u136d\u136e\u136f\u1370\u1371\u1372";
    /**
     * Ten characters that the sequence proxy writes onto the sequence keys when the key coded as
     * the first of them is pressed, in the same way as NUMERAL_LABELS.
     */
    public static String TENS_LABELS    = "\u1373\u1374\u1375\u1376\u1377\u1378\u1379\u137a\u137b\u137c";


    /**
     * Map of base character &rarr; its character sequence. Use {@link #hasSequence(char)} to query presence,
     * or {@link #fillSequenceLabels(Keyboard, Key, int, int)} to fill a list of keys with a sequence.
     */
    public final static SparseArray<char[]> sequencesByCode  = new SparseArray<>();
    /**
     * Running total of chars across the runs built by the static loop, eight per base. The
     * EMPTY_CHARS entries put after the loop add nothing to it.
     */
    public static       int                 totalSequenceChars;
    /**
     * Number of bases the static loop turned into runs. Like totalSequenceChars, it leaves out the
     * empty entries registered afterwards.
     */
    public static       int                 sequenceCount;


    static {

        // Both counters are reset before the loop, so their values describe only what this
        // initializer built.
        totalSequenceChars = 0;
        sequenceCount = 0;

        // For each base char this builds an eight-char run: slots 0 to 6 are base to base+6, and
        // slot 7 comes from mapSpecialChar. Example: a base of 0x1210 matches no special case, so
        // it yields 0x1210 through 0x1216 followed by 0x1217.
        for (int i = 0, count = BASE_CHARS.length; i < count; i++) {
            char base = BASE_CHARS[i];

            // Stops at the first base above 0x1350, and any bases after it are skipped even if
            // they are lower. BASE_CHARS must therefore be in ascending order for every entry up
            // to 0x1350 to be registered.
            if (base > 0x1350) {
                break;
            }

            char[] seq = new char[8];

            for (int k = 0; k < 8; k++) {
                if (k == 7) {
                    // The last slot is not always base+7. mapSpecialChar returns a fixed value for
                    // some bases and 0 for three of them, and such a 0 later shows as an empty
                    // label.
                    seq[k] = mapSpecialChar(base);
                } else {
                    seq[k] = (char) (base + k);
                }
            }
            totalSequenceChars += seq.length;
            sequenceCount++;

            // SparseArray is keyed by int code, so putting the same base a second time would
            // replace the earlier run.
            sequencesByCode.put(base, seq);
        }

        // These codes are put after the loop, so they replace any loop entry with the same key.
        // hasSequence and findSequenceBase treat them as bases, while fillSequenceLabels writes
        // nothing for them and blanks all sequence keys.
        sequencesByCode.put(0x1248, EMPTY_CHARS);
        sequencesByCode.put(0x1258, EMPTY_CHARS);
        sequencesByCode.put(0x1287, EMPTY_CHARS);
        sequencesByCode.put(0x12af, EMPTY_CHARS);
        sequencesByCode.put(0x130f, EMPTY_CHARS);
        sequencesByCode.put(0x1380, EMPTY_CHARS);
        sequencesByCode.put(0x1384, EMPTY_CHARS);
        sequencesByCode.put(0x1388, EMPTY_CHARS);
        sequencesByCode.put(0x2d93, EMPTY_CHARS);
        sequencesByCode.put(0x138c, EMPTY_CHARS);
        sequencesByCode.put(0x12f8, EMPTY_CHARS);
        sequencesByCode.put(0x1318, EMPTY_CHARS);
        sequencesByCode.put(0x2da0, EMPTY_CHARS);
        sequencesByCode.put(0x2da8, EMPTY_CHARS);
        sequencesByCode.put(0x2db0, EMPTY_CHARS);
        sequencesByCode.put(0x2db8, EMPTY_CHARS);
        sequencesByCode.put(0x2dc0, EMPTY_CHARS);
        sequencesByCode.put(0x2dc8, EMPTY_CHARS);
        sequencesByCode.put(0x2dd0, EMPTY_CHARS);
        sequencesByCode.put(0x2dd8, EMPTY_CHARS);
    }

    /**
     * Four rows of equal height, baseHeight / 4. The top two rows use ten keys of baseWidth / 10.
     * The third row has shift, eight middle keys and delete. The bottom row has the layout switch,
     * language switch, space slot, emoji and action keys.
     */
    private static void buildQwertyLayout(KeyboardParams params, Context context) {
        // Alt layouts move every letter code in the rows up by 5, and setProxyActions gets the
        // same shift so it can subtract it back before looking codes up.
        final boolean alt = usesAltLayout(params);
        int shift = alt ? 5 : 0;

        final int topY = params.topPadding;
        final int leftX = params.leftPadding;

        // Usable height with one vertical gap added back. Example: occupiedHeight 800, top and
        // bottom padding 10 each and verticalGap 20 give 800 - 10 - 10 + 20 = 800, so each of the
        // four rows is 200.
        params.baseHeight = params.occupiedHeight - topY - params.bottomPadding + params.verticalGap;

        int rowHeight = params.baseHeight / 4;

        {
            // first row
            int keyWidth = params.baseWidth / 10;
            // nums marks, per key position, which keys join params.sequenceKeys and get flag
            // 524416 rather than 128. Here those are the 3rd, 7th, 8th and 9th keys, the first
            // four sequence keys.
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[2] = 1;
            nums[6] = 1;
            nums[7] = 1;
            nums[8] = 1;
            // labels gives the visible characters and text gives the codes. addKeyRow throws if
            // their code point counts differ, and adds nothing when text is empty.
            addKeyRow("qwertyuiop", "", null, true,  params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth = params.baseWidth / 10;
            // The first and last keys of this row are flagged, making sequence keys five and six.
            // reorderKeys reads exactly indexes 0 to 6, so together the rows have to flag seven
            // keys.
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[0] = 1;
            nums[9] = 1;
            addKeyRow("", "", null, true, params, rowHeight, topY + rowHeight, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // third row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            // The shift and delete keys take 11% of the width each, and the eight middle keys
            // share the rest. Example: baseWidth 1000 gives 110 for each image key and (1000 -
            // 220) / 8 = 97 for each middle key; integer division leaves 4 pixels unassigned.
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 8;
            final int[] shifts = new int[8];
            Arrays.fill(shifts, 0);
            // Only the last middle key is flagged, giving the seventh sequence key.
            shifts[7] = 1;

            int x = params.leftPadding;
            final int y = topY + (rowHeight * 2);

            // createKey only builds the Key; it reaches the keyboard through params.addKey. The x
            // value advances by imageKeyWidth alone here, with no horizontal gap.
            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key"), -1, null, null, 128, 1, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            // addKeyRow returns the x just past its last key, so the delete key is placed right
            // after the middle keys.
            x = addKeyRow("", "", null, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            // Marked repeatable. No other key in this layout is set that way.
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + (rowHeight * 3);

            // The space slot and the emoji key both take defaultKeyWidth, and the later width
            // arithmetic assumes this.
            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            // In the bottom row x advances by key width plus horizontal gap after each of the two
            // left keys.
            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            // The two keys are created earlier so their widths can advance x, and they are added
            // to params here, in the same left-to-right order.
            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            // spaceBarShifts is all zero, so no key of this row joins sequenceKeys, and shift 0
            // leaves its codes as given.
            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            // The emoji key sits at the x returned by the row. The action key is placed one
            // spacebarWidth further on, so no gap is added between them.
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // reorderKeys must run after every flagged key has been added, since it indexes
        // params.sequenceKeys directly. The proxy is installed last with the same shift used for
        // the key codes.
        reorderKeys(params, alt);
        setProxyActions(params, shift);
    }

    /**
     * Same geometry, flags and bottom row as buildQwertyLayout. It differs only in the uppercase
     * label string of the first row and the shifted shift-key icon.
     */
    private static void buildUpperQwertyLayout(KeyboardParams params, Context context) {

        boolean alt = usesAltLayout(params);
        int    shift = alt ? 5 : 0;

        final int topY = params.topPadding;
        final int leftX = params.leftPadding;

        // Same height arithmetic as buildQwertyLayout: usable height plus one vertical gap, split
        // into four equal rows.
        params.baseHeight = (params.occupiedHeight - topY - params.bottomPadding) + params.verticalGap;

        int rowHeight = params.baseHeight / 4;

        {
            // first row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            // Positions flagged here and in the next two rows match buildQwertyLayout, so
            // reorderKeys again sees seven keys in the same order.
            nums[2] = 1;
            nums[6] = 1;
            nums[7] = 1;
            nums[8] = 1;
            addKeyRow("QWERTYUIOP", "", null, true,  params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[0] = 1;
            nums[9] = 1;
            addKeyRow("", "", null, true, params, rowHeight, topY + rowHeight, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // third row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 8;
            final int[] shifts = new int[8];
            Arrays.fill(shifts, 0);
            shifts[7] = 1;

            int x = params.leftPadding;
            final int y = topY + (rowHeight * 2);

            // Uses the shifted shift icon, which is the only visual cue in this row that the
            // layout is in its shifted state.
            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key_shifted"), -1, null, null, 128, 1, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow("", "", null, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + (rowHeight * 3);

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // Same order as the lower layout: reorder the seven flagged keys first, then install the
        // proxy with the shared shift.
        reorderKeys(params, alt);
        setProxyActions(params, shift);
    }

    /**
     * Letter layout with an optional digit row on top. When params.id.numberRowEnabled is set, the
     * keyboard is made 7% taller and the digit row takes 14% of baseHeight. The four remaining
     * rows share the other 86%.
     */
    private static void buildFivePlusRowLayout(KeyboardParams params, Context context) {

        final boolean alt = usesAltLayout(params);
        final int shift = alt ? 5 : 0;

        int topY = params.topPadding;
        final int leftX = params.leftPadding;

        final boolean showNumRow = params.id.numberRowEnabled;

        // occupiedHeight is multiplied in place before baseHeight is derived from it, so the extra
        // row adds height rather than squeezing the others. Each call multiplies the value params
        // holds at that moment.
        if (showNumRow) {
            // taller keyboard when the number row is shown
            params.occupiedHeight *= 1.07f;
        }

        // Vertical Gap
        if (showNumRow) {
            Resources res = App.getInstance().getResources();
            // getFraction scales the resource fraction by baseHeight. At this point baseHeight is
            // still the value params arrived with, because it is recomputed only on the next line.
            float gapPercentOfKeyboardHeight = res.getFraction(R.fraction.config_key_vertical_gap_5row, params.baseHeight, params.baseHeight);
            params.verticalGap = (int) gapPercentOfKeyboardHeight;
        }
        // Recomputed from the enlarged occupiedHeight and the possibly replaced verticalGap, so
        // both adjustments above must happen first.
        params.baseHeight = (params.occupiedHeight - params.topPadding - params.bottomPadding) + params.verticalGap;

        // With the digit row, each letter row gets 86% / 4 of baseHeight. Example: baseHeight 1000
        // gives four rows of 215 and a digit row of 140, which sum back to 1000.
        final int rowHeight = showNumRow ? (int) ((params.baseHeight * 0.86f) / 4.0f) : (params.baseHeight / 4);

        final float numRowFraction = 0.14f;
        final int numeralRowHeight = (int) (params.baseHeight * numRowFraction);

        // Shifted strings passed later as moreKeys. With shift 0, shiftChars returns its input
        // unchanged, and an empty string stays empty.
        String firstRowShifted = shiftChars("", shift);
        String secondRowShifted = shiftChars("", shift);
        String thirdRowShifted = shiftChars("", shift);

        final int[] rowLabels = new int[10];

        {
            // number row
            if (showNumRow) {
                int keyWidth = params.baseWidth / 10;
                Arrays.fill(rowLabels, 0);
                // Digits are placed with shift 0 and all-zero flags, so their codes are never
                // moved and none of them becomes a sequence key.
                addKeyRow(null, "1234567890", null, true, params, numeralRowHeight, topY, leftX, rowLabels, keyWidth, params.baseWidth, 0);
                // topY moves down only when the digit row is shown, and every later row is
                // measured from this updated value.
                topY += numeralRowHeight;
            }
        }

        {
            // first row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];

            Arrays.fill(nums, 0);
            nums[2] = 1;
            nums[6] = 1;
            nums[7] = 1;
            nums[8] = 1;

            // firstRowShifted goes in as moreKeys. getLabelAt gives each key the character at its
            // own index as a single more key, unless that entry is suppressed.
            addKeyRow(null, "", firstRowShifted, true, params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];

            Arrays.fill(nums, 0);
            nums[0] = 1;
            nums[9] = 1;

            // The second row also gets its per-index more keys from secondRowShifted; its first
            // and last keys are flagged as before.
            addKeyRow(null, "", secondRowShifted, true, params, rowHeight, topY + rowHeight, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // third row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 8;
            final int[] shifts = new int[8];
            Arrays.fill(shifts, 0);
            shifts[7] = 1;

            int x = params.leftPadding;
            int y = topY + (rowHeight * 2);

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key"), -1, null, null, 128, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            // The middle keys get more keys from thirdRowShifted, and the last of them is the
            // seventh flagged key.
            x = addKeyRow(null, "", thirdRowShifted, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + (rowHeight * 3);

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // As in the other letter layouts, the seven flagged keys are reordered before the proxy is
        // installed.
        reorderKeys(params, alt);
        setProxyActions(params, shift);
    }

    /**
     * Shifted-mode counterpart of buildFivePlusRowLayout. It has the same height rules, but the
     * optional top row shows NUMERAL_LABELS, the rows carry no more keys, and the shift key uses
     * the shifted icon.
     */
    private static void buildNumeralRowLayout(KeyboardParams params, Context context) {

        final boolean alt = usesAltLayout(params);
        int shift = alt ? 5 : 0;

        int topY = params.topPadding;
        final int leftX = params.leftPadding;

        boolean showNumRow = params.id.numberRowEnabled;
        // The same in-place 7% growth as the unshifted builder, so both modes reach the same total
        // height.
        if (showNumRow) {
            // taller keyboard when the number row is shown
            params.occupiedHeight *= 1.07f;
        }

        // Vertical Gap
        if (showNumRow) {
            Resources res = App.getInstance().getResources();
            float gapPercentOfKeyboardHeight = res.getFraction(R.fraction.config_key_vertical_gap_5row, params.baseHeight, params.baseHeight);
            params.verticalGap = (int) gapPercentOfKeyboardHeight;
        }
        params.baseHeight = (params.occupiedHeight - params.topPadding - params.bottomPadding) + params.verticalGap;

        // The same 86% and 14% split as buildFivePlusRowLayout, so switching mode keeps the row
        // heights equal.
        final int rowHeight = showNumRow ? (int) ((params.baseHeight * 0.86f) / 4.0f) : (params.baseHeight / 4);
        final int numeralRowHeight = (int) (params.baseHeight * 0.14f);

        final String numerals = NUMERAL_LABELS;
        final int[] rowLabels = new int[numerals.length()];

        {
            // Ethiopic numeral row
            if (showNumRow) {
                // Key width comes from the numeral string's length, ten here, which matches the
                // baseWidth / 10 of the letter rows.
                int keyWidth = params.baseWidth / numerals.length();
                Arrays.fill(rowLabels, 0);
                // Numeral keys are placed with shift 0 and no flags, so pressing them goes through
                // the proxy's ordinary letter path rather than relabelling.
                addKeyRow(null, numerals, null, true, params, numeralRowHeight, topY, leftX, rowLabels, keyWidth, params.baseWidth, 0);
                topY += numeralRowHeight;
            }
        }

        {
            // first row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[2] = 1;
            nums[6] = 1;
            nums[7] = 1;
            nums[8] = 1;
            addKeyRow(null, "", null, true, params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[0] = 1;
            nums[9] = 1;
            addKeyRow(null, "", null, true, params, rowHeight, topY + rowHeight, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // third row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 8;
            final int[] shifts = new int[8];
            Arrays.fill(shifts, 0);
            shifts[7] = 1;

            int x = params.leftPadding;
            int y = topY + (rowHeight * 2);

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key_shifted"), -1, null, null, 128, 1, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + (rowHeight * 3);

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // The flagged positions match the unshifted builder, so reorderKeys produces the same
        // ordering in both modes.
        reorderKeys(params, alt);
        setProxyActions(params, shift);

    }

    /**
     * Five rows: a shorter punctuation row whose ten keys are all sequence keys, an 11-key row, a
     * 10-key row, shift with eight middle keys and delete, and the bottom row. It installs the
     * sequence proxy rather than setProxyActions.
     */
    private static void buildShiftedLayout(KeyboardParams params, Context context) {

        // Unlike usesAltLayout, only layout id 30002 turns on the 5 shift here.
        int    shift = params.geezLayoutId == 30002 ? 5 : 0;

        final int topY = params.topPadding;
        final int leftX = params.leftPadding;

        // Cuts verticalGap to 40% of what params holds, in place. This happens before baseHeight
        // so that the smaller gap is the one added back.
        params.verticalGap *= 0.4f;

        params.baseHeight = params.occupiedHeight - topY - params.bottomPadding + params.verticalGap;

        final int keyWidth = params.baseWidth / 10;
        final float keyHeightFraction = 0.9f;
        final float keyHeightFudge = 0.2f;

        // rowUnit is a fifth of baseHeight, and the integer division happens before the float
        // conversion. Example: baseHeight 1000 gives rowUnit 200, a first row of 180 (90%), and
        // other rows of 200 + 0.2 * 200 / 4 = 210.
        final float rowUnit = params.baseHeight / 5;
        final int qwertyRowHeight = (int) (keyHeightFraction * rowUnit);
        final int rowHeight = (int) (rowUnit + keyHeightFudge * rowUnit / 4.0f);

        {
            // first row
            int[] nums = new int[10];
            // All ten punctuation keys are flagged, so they become the sequence keys in
            // left-to-right order.
            Arrays.fill(nums, 1);

            // Each char is both code and label, since labels is null. Only chars that
            // Constants.isLetterCode accepts are moved by shift.
            addKeyRow(null, "!\u1361\u1364\u1366\u1365\u1367\u1390\u1368?\u1364", null, true,  params, qwertyRowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth2 = params.baseWidth / 11;
            int[] nums = new int[11];
            Arrays.fill(nums, 0);

            // Eleven keys of baseWidth / 11 with shift 0 and no flags.
            addKeyRow(null, "", null, true, params, rowHeight, topY + qwertyRowHeight, leftX, nums, keyWidth2, params.baseWidth, 0);
        }

        {
            // third row
            int keyWidth3 = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);

            addKeyRow(null, "", null, true, params, rowHeight, topY + qwertyRowHeight + rowHeight, leftX, nums, keyWidth3, params.baseWidth, 0);
        }

        {
            // fourth row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 8;
            final int[] shifts = new int[8];
            // Nothing in this row is flagged, so the first row alone supplies the sequence keys.
            Arrays.fill(shifts, 0);

            int x = params.leftPadding;
            int y = topY + qwertyRowHeight + (rowHeight * 2);

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key_shifted"), -1, null, null, 128, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, 0);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + qwertyRowHeight + (rowHeight * 3);

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }


        // Installs the sequence proxy with base 0 even when shift is 5, and skips reorderKeys. The
        // sequence keys therefore stay the ten punctuation keys in the order they were added.
        setSequenceProxyActions(params, 0);

    }

    /**
     * Five equal rows of baseHeight / 5. The first row has ten punctuation keys, the first eight
     * flagged. An 11-key row and a row of nine middle keys between shift and delete follow, then
     * the bottom row. topY advances after each row instead of being computed from multiples.
     */
    private static void buildLabelledLayout(KeyboardParams params, Context context) {

        final boolean alt = usesAltLayout(params);
        int shift = alt ? 5 : 0;

        int topY = params.topPadding;
        final int leftX = params.leftPadding;

        params.verticalGap *= 0.4f;

        params.baseHeight = params.occupiedHeight - topY - params.bottomPadding + params.verticalGap;

        // Sets the locale on the texts set before any row is built.
        params.textsSet.setLocale(params.id.getLocale(), context.getApplicationContext());

        String language = params.id.getLocale().getLanguage();
        String strnumbers = language != null && language.startsWith("") ? "" : "";

        final int keyWidth = params.baseWidth / 10;
        final int rowHeight = params.baseHeight / 5;

        {
            // first row
            int[] nums = new int[10];
            // The first eight keys are flagged and the last two are not, so this layout has eight
            // sequence keys, all from the first row.
            Arrays.fill(nums, 1);
            nums[9] = 0;
            nums[8] = 0;

            // shift 0 here, so this row's codes are not moved even in alt layouts, while the later
            // rows pass the layout's shift.
            addKeyRow(null, "!\u1361\u1364\u1366\u1365\u1367\u1390\u1368\u1363?", null, true, params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, 0);
            // The running topY replaces fixed row offsets, so each row block depends on the
            // previous one having advanced it.
            topY += rowHeight;
        }

        {
            // second row
            int keyWidth2 = params.baseWidth / strnumbers.length();
            int[] nums = new int[strnumbers.length()];
            Arrays.fill(nums, 0);

            addKeyRow(null, strnumbers, null, true, params, rowHeight, topY, leftX, nums, keyWidth2, params.baseWidth, shift);
            topY += rowHeight;
        }

        {
            // third row
            final int keySize = params.baseWidth / 11;
            int[] nums = new int[11];
            Arrays.fill(nums, 0);

            addKeyRow(null, "", null, true, params, rowHeight, topY, leftX, nums, keySize, params.baseWidth, shift);
            topY += rowHeight;
        }

        {
            // fourth row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            // Nine middle keys share the width left after the two 11% image keys. Example:
            // baseWidth 1000 gives (1000 - 220) / 9 = 86 each.
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 9;
            final int[] shifts = new int[9];
            Arrays.fill(shifts, 0);

            int x = params.leftPadding;

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key"), -1, null, null, 128, 2, x, topY, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow(null, "", null, true, params, rowHeight, topY, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, topY, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);

            topY += rowHeight;
        }

        {
            // bottom row
            final int y = topY;

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            // Side buttons here take 12% of the width instead of the 15% used by the other
            // builders, which leaves a wider space slot.
            int buttonWidth = (int) (params.baseWidth * 0.12F);

            int[] spaceBarShifts = new int[4];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(getEnterLabel(context, params.id.editorInfo, params.id.getLocale(), params), getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // No reorderKeys here: the eight flagged keys keep their add order when the proxy reads
        // them.
        setProxyActions(params, shift);

    }

    /**
     * Five rows: a punctuation row at 90% of the normal row height with its first eight keys
     * flagged, two 11-key rows, shift with nine middle keys and delete, and the bottom row. The
     * action key here has an icon but never a text label.
     */
    private static void buildCompactLayout(KeyboardParams params, Context context) {

        final boolean alt = usesAltLayout(params);
        final int shift = alt ? 5 : 0;

        int topY = params.topPadding;
        final int leftX = params.leftPadding;

        params.verticalGap *= 0.4f;

        params.baseHeight = params.occupiedHeight - topY - params.bottomPadding + params.verticalGap;

        params.textsSet.setLocale(params.id.getLocale(), context.getApplicationContext());

        final int wideWidth = params.baseWidth / 10;
        // A fifth of baseHeight plus 5% of that fifth. Example: baseHeight 1000 gives 200 + 0.2 *
        // 200 / 4 = 210, and the punctuation row is (int) (210 * 0.9) = 189.
        final int rowHeight = (int) (params.baseHeight / 5 + 0.2f * (params.baseHeight / 5) / 4);
        final int commaRowHeight = (int) (rowHeight * 0.9f);

        {
            // punctuation row
            int[] nums = new int[10];
            Arrays.fill(nums, 1);
            // The last two punctuation keys are left unflagged, so eight sequence keys come from
            // this row.
            nums[8] = 0;
            nums[9] = 0;

            // This row is placed with shift 0, while the letter rows below use the layout's shift.
            addKeyRow(null, "!\u1361\u1364\u1366\u1365\u1367\u1390\u1368?\u1364", null, true, params, commaRowHeight, topY, leftX, nums, wideWidth, params.baseWidth, 0);
            topY += commaRowHeight;
        }

        {
            // second row
            final int keyWidth = params.baseWidth / 11;

            final int[] shifts = new int[11];
            Arrays.fill(shifts, 0);

            addKeyRow(null, "", null, true, params, rowHeight, topY, leftX, shifts, keyWidth, params.baseWidth, shift);
            topY += rowHeight;
        }

        {
            // third row
            final int keyWidth = params.baseWidth / 11;

            final int[] shifts = new int[11];
            Arrays.fill(shifts, 0);

            addKeyRow(null, "", null, true, params, rowHeight, topY, leftX, shifts, keyWidth, params.baseWidth, shift);
            topY += rowHeight;
        }

        {
            // fourth row
            final int imageKeyWidth = (int) (0.11f * params.baseWidth);
            final int middleKeyWidth = (params.baseWidth - 2 * imageKeyWidth) / 9;

            final int[] shifts = new int[9];
            Arrays.fill(shifts, 0);

            int x = params.leftPadding;

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key"), -1, null, null, 128, 1, x, topY, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow(null, "", null, true, params, rowHeight, topY, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, topY, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);
            params.addKey(deleteKey);

            topY += rowHeight;
        }

        {
            // Bottom Row
            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15f);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey("?12", 0, -3, null, null, 49152, 2,
                    x, topY, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null,
                    0, 1, x, topY, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, topY, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, topY, spacebarWidth, rowHeight, params, 2));

            // Action Button
            Key enterKey = createKey(null, getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, topY, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // No reorderKeys call; the proxy sees the flagged punctuation keys in add order.
        setProxyActions(params, shift);

    }

    /**
     * Five equal rows of baseHeight / 5. The first two rows flag their last three keys and the
     * third row flags its last two, giving eight sequence keys in add order. The change-layout key
     * reads its label from textsSet.
     */
    private static void buildSymbolsLayout(KeyboardParams params, Context context) {

        boolean alt = usesAltLayout(params);
        int    shift = alt ? 5 : 0;

        final int topY = params.topPadding;
        final int leftX = params.leftPadding;

        // Same in-place 40% gap reduction as the shifted and labelled builders, applied before
        // baseHeight.
        params.verticalGap *= 0.4f;

        params.baseHeight = (params.occupiedHeight - topY - params.bottomPadding) + params.verticalGap;

        int numRows = 5;
        int rowHeight = params.baseHeight / numRows;

        {
            // first row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[7] = 1;
            nums[8] = 1;
            nums[9] = 1;

            addKeyRow(null, "", null, true,  params, rowHeight, topY, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // second row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[7] = 1;
            nums[8] = 1;
            nums[9] = 1;

            addKeyRow(null, "", null, true, params, rowHeight, topY + rowHeight, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // third row
            int keyWidth = params.baseWidth / 10;
            int[] nums = new int[10];
            Arrays.fill(nums, 0);
            nums[8] = 1;
            nums[9] = 1;

            // Each char is both code and label. Letter codes among them move by the layout's
            // shift, and the last two keys are flagged.
            addKeyRow(null, "\u12a0\u12a8\u12b8\u12c8\u12d8\u12e0\u12e8\u12f0\u1361?", null, true, params, rowHeight, topY + rowHeight * 2, leftX, nums, keyWidth, params.baseWidth, shift);
        }

        {
            // fourth row
            final int imageKeyWidth = (int) (params.baseWidth * 0.11F);
            final int middleKeyWidth = (params.baseWidth - imageKeyWidth * 2) / 9;
            final int[] shifts = new int[9];
            Arrays.fill(shifts, 0);

            int x = params.leftPadding;
            int y = topY + (rowHeight * 3);

            Key shiftKey = createKey(null, KeyboardIconsSet.getIconId("shift_key"), -1, null, null, 128, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            params.addKey(shiftKey);
            x += imageKeyWidth;

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, shifts, middleKeyWidth, params.baseWidth, shift);

            Key deleteKey = createKey(null, KeyboardIconsSet.getIconId("delete_key"), -5, null, null, 0, 2, x, y, imageKeyWidth, rowHeight, params, 2);
            deleteKey.setRepeatable(true);

            params.addKey(deleteKey);
        }

        {
            // bottom row
            final int y = topY + (rowHeight * 4);

            int spacebarWidth = params.defaultKeyWidth;
            int x = params.leftPadding;

            int buttonWidth = (int) (params.baseWidth * 0.15F);

            int[] spaceBarShifts = new int[3];
            Arrays.fill(spaceBarShifts, 0);

            // change layout
            Key changeLayout = createKey(params.textsSet.getText("keylabel_to_symbol"), 0, -3, null, null, 49152, 2,
                    x, y, buttonWidth, rowHeight, params, 2);

            x += changeLayout.getWidth() + params.horizontalGap;

            Key languageSwitch = createKey(null, KeyboardIconsSet.getIconId("language_switch_key"), -10, null, null, 0, 1,
                    x, y, params.defaultKeyWidth, rowHeight, params, 2);

            x += languageSwitch.getWidth() + params.horizontalGap;

            // width left for the space bar row
            int spacebarRectWidth = params.baseWidth - (buttonWidth + buttonWidth + spacebarWidth + params.defaultKeyWidth);

            params.addKey(changeLayout);
            params.addKey(languageSwitch);

            x = addKeyRow(null, "", null, true, params, rowHeight, y, x, spaceBarShifts, spacebarWidth, spacebarRectWidth, 0);
            params.addKey(createKey(null, KeyboardIconsSet.getIconId("emoji_normal_key"), -11, null, null, 524288, 1,
                    x, y, spacebarWidth, rowHeight, params, 2));

            // action key
            Key enterKey = createKey(null, getActionIconId(params.id.editorInfo), 10, null, null, 524288, 5,
                    x + spacebarWidth, y, buttonWidth, rowHeight, params, 2);

            params.addKey(enterKey);
        }

        // No reorderKeys, so the eight flagged keys stay in the order they were added.
        setProxyActions(params, shift);

    }


    /**
     * Builds the keys for the keyboard mode and layout id held by params.
     */
    public static void setupKeyboard(KeyboardParams params, Context context) {

        int mode = params.id.mode;
        // Every mode other than symbols and shifted uses the first table, where any unlisted id
        // falls to buildLabelledLayout. In the second table, ids 30007, 30008 and any unlisted id
        // all reach buildShiftedLayout.
        if (mode != KeyboardId.MODE_SYMBOLS && mode != KeyboardId.MODE_SHIFTED) {
            switch (params.geezLayoutId) {
                case 30003:
                case 30004:
                    buildFivePlusRowLayout(params, context);
                    break;
                case 30005:
                case 30006:
                    buildQwertyLayout(params, context);
                    break;
                case 30007:
                case 30008:
                    buildSymbolsLayout(params, context);
                    break;
                case 30009:
                    buildCompactLayout(params, context);
                    break;
                default:
                    buildLabelledLayout(params, context);
                    break;
            }
        } else {
            switch (params.geezLayoutId) {
                case 30003:
                case 30004:
                    buildNumeralRowLayout(params, context);
                    break;
                case 30005:
                case 30006:
                    buildUpperQwertyLayout(params, context);
                    break;
                case 30007:
                case 30008:
                    buildShiftedLayout(params, context);
                    break;
                default:
                    buildShiftedLayout(params, context);
                    break;
            }
        }

    }


    private static Key createKey(String label, int icon, int code, String labelFlags, String moreKeys, int keyActionFlags, int keyTypeFlags,
                                 int x, int y, int width, int height, KeyboardParams keyboardParams, int edgeFlags) {

        // Position, size and the two gaps from params go straight into the Key. Callers then
        // advance x by getWidth plus getHorizontalGap.
        Key key = new Key(label,                                   // label
                          icon,                                    // icon
                          code,                                    // code
                          labelFlags,
                          moreKeys,                                // more keys
                          keyActionFlags,
                          keyTypeFlags,
                          x,                                       // x
                          y,                                       // y
                          width,                                   // width
                          height,                                  // height
                          keyboardParams.horizontalGap,            // horizontal gap
                          keyboardParams.verticalGap,              // vertical gap
                          edgeFlags);

        // moreKeys is split on commas, one MoreKeySpec per piece, in the keyboard's locale. An
        // empty string still yields one empty entry, because split on an empty string returns a
        // one-element array.
        if (moreKeys != null) {
            // add morekeys
            String[] allMoreKeys = moreKeys.split(",");
            // The low byte holds the entry count capped at 6: two entries give 2 and ten give 6.
            // The two fixed bits are ORed in above it.
            int moreKeysFlags = 0;
            moreKeysFlags |= 0x40000000;
            moreKeysFlags |= 0x100;
            moreKeysFlags |= Math.min(allMoreKeys.length, 6) & 0xff;
            MoreKeySpec[] mks = new MoreKeySpec[allMoreKeys.length];

            for (int i = 0; i < allMoreKeys.length; i++) {
                mks[i] = new MoreKeySpec(allMoreKeys[i], false, keyboardParams.id.getLocale());
            }

            key.setMoreKeys(mks, moreKeysFlags);
            key.addMoreKeysFlags(8);
        }

        return key;
    }

    /**
     * Stores the proxy in params and also returns it. It handles the two fixed codes and any code
     * that, after the layout shift is subtracted, is in BASE_CHARS. Its process method relabels
     * the sequence keys through fillSequenceLabels.
     */
    private static Keyboard.KeyboardProxyActions setProxyActions(@NonNull KeyboardParams params, final int base) {

        return params.proxyActions = new Keyboard.KeyboardProxyActions() {
            // The shift is captured when the proxy is created, so later changes to the layout do
            // not affect lookups.
            private final int baseCode = base;

            @Override
            public boolean canProcess(Key key, int code) {
                // Subtracts the shift before searching. Example: with base 5, a key coded 0x1205
                // is checked as 0x1200. The two fixed codes are accepted whatever the shift.
                return (code == 0x1362 || code == 0x1363 || ArrayUtils.indexOf(BASE_CHARS, (char) (code - baseCode)) != -1);
            }

            @Override
            public CustomKeyProcessResult process(Key currentKey, final int primaryCode, int primaryX, int primaryY, boolean long_, boolean didChar, Keyboard keyboard) {

                    // Codes that Constants.isLetterCode rejects get no result object at all.
                    if (!Constants.isLetterCode(primaryCode)) {
                        return null;
                    }

                    CustomKeyProcessResult result = new CustomKeyProcessResult();
                    // A press is repeatable only when the pressed key is itself one of the
                    // keyboard's sequence keys.
                    result.repeatable = keyboard.getSequenceKeys().contains(currentKey);

                    final boolean isUpperNS = primaryCode == 0x1362;
                    final boolean isUpperDays = primaryCode == 0x1363;

                    // The two fixed codes are never repeatable and are treated as a typed char,
                    // which sends them to the label-filling branch below.
                    if (isUpperNS || isUpperDays) {
                        result.repeatable = false;
                        didChar = true;
                    }

                    // A space code leaves all key labels as they are.
                    if (primaryCode != 0x0020) {
                        if (isUpperNS || isUpperDays) {
                            // With empty text no key changes, but fillKeyLabels still calls
                            // onKeysChanged.
                            fillKeyLabels(keyboard, "");
                        } else {
                            if (didChar) {
                                // Passes the unshifted code, so sequencesByCode is looked up by
                                // base value while startLabel inside is rebuilt as the typed code.
                                // The chars written onto the keys become the output text.
                                result.outputText = fillSequenceLabels(keyboard, currentKey, primaryCode - baseCode, baseCode);
                            } else {
                                isSymbolMode(keyboard);
                            }
                        }
                    }

                    return result;
            }

        };
    }

    /**
     * Proxy used by buildShiftedLayout. It accepts the two fixed codes, the first chars of
     * NUMERAL_LABELS and TENS_LABELS, and any code that has a sequence entry. Each accepted press
     * writes a run or a label string onto the sequence keys.
     */
    private static void setSequenceProxyActions(KeyboardParams params, final int base) {

        params.proxyActions = new Keyboard.KeyboardProxyActions() {
            @Override
            public boolean canProcess(Key key, int code) {
                // Codes registered with EMPTY_CHARS also pass, because get returns a non-null
                // empty array for them.
                return (
                        code == 0x1362 || code == 0x1363 || code == 0x1369 || code == 0x1373 || sequencesByCode.get(code - base) != null
                );
            }

            @Override
            public CustomKeyProcessResult process(Key currentKey, final int primaryCode, int primaryX, int primaryY, boolean long_, boolean didChar, Keyboard keyboard) {

                    if (!Constants.isLetterCode(primaryCode)) {
                        return null;
                    }

                    CustomKeyProcessResult result = new CustomKeyProcessResult();
                    // As in setProxyActions, repeatable depends only on whether the pressed key is
                    // a sequence key.
                    result.repeatable = keyboard.getSequenceKeys().contains(currentKey);

                    final boolean isUpperNS = primaryCode == 0x1362;
                    final boolean isUpperDays = primaryCode == 0x1363;

                    if (isUpperNS || isUpperDays) {
                        result.repeatable = false;
                        didChar = true;
                    }

                    // The two label-string codes replace the key labels with the whole string and
                    // return it as output. The number of keys written is capped by how many
                    // sequence keys there are.
                    if (primaryCode == 0x1369) {
                        result.outputText = fillKeyLabels(keyboard, NUMERAL_LABELS);
                    } else if (primaryCode == 0x1373) {
                        result.outputText = fillKeyLabels(keyboard, TENS_LABELS);
                    } else if (!(isUpperNS) && !(isUpperDays)) {
                        if (didChar) {
                            char[] seq = sequencesByCode.get(primaryCode - base);
                            List<Key> keys = keyboard.getSequenceKeys();
                            final int keyCount = keys.size();

                            int skip = (keyCount - seq.length) / 2;

                            StringBuilder sb = new StringBuilder();

                            // Writes seq[i] onto the i-th sequence key and clears the rest with
                            // code 0 and a null label. Example: ten keys and an eight-char run
                            // fill keys 0 to 7 and clear 8 and 9; an empty run clears all ten.
                            // Unlike fillSequenceLabels, it neither skips the typed char nor calls
                            // onKeysChanged.
                            for (int index = 0; index < keyCount; index++) {
                                Key key = keys.get(index);
                                if (index < seq.length) {
                                    key.setCodeAndLabel(seq[index], StringUtils.newSingleCodePointString(seq[index]));
                                    sb.append(seq[index]);
                                } else {
                                    key.setCodeAndLabel(0, null);
                                }
                            }

                            // The output is the run's chars in key order, up to the number of
                            // sequence keys.
                            result.outputText = sb.toString();
                        }
                    } else {
                        // For the two fixed codes, empty text leaves the labels unchanged and the
                        // output empty.
                        result.outputText = fillKeyLabels(keyboard, "");
                    }

                    return result;
            }

        };
    }

    public static void doNothing() {
    }



    public static String getEnterLabel(Context controller, EditorInfo attribute, Locale loc, KeyboardParams params) {
        // Masking with IME_FLAG_NO_ENTER_ACTION as well means that when that flag is set the value
        // matches no case, so the default return label is chosen.
        int action = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Themes above 2 get no text label, and createKey then shows only the action icon.
        if (params.themeId > 2) {
            return null;
        }
        int labelResId;
        switch (action) {
            case EditorInfo.IME_ACTION_GO:
                labelResId = R.string.label_go_key;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                // Search reuses a spoken-description string as the visible label, as does the
                // default case.
                labelResId = R.string.spoken_description_search;
                break;
            case EditorInfo.IME_ACTION_SEND:
                labelResId = R.string.label_send_key;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                labelResId = R.string.label_next_key;
                break;
            case EditorInfo.IME_ACTION_DONE:
                labelResId = R.string.label_done_key;
                break;
            case EditorInfo.IME_ACTION_PREVIOUS:
                labelResId = R.string.label_previous_key;
                break;
            default:
                labelResId = R.string.spoken_description_return;
                break;
        }
        controller.getResources().getResourcePackageName(controller.getApplicationInfo().labelRes);
        final int resId = labelResId;
        // RunInLocale resolves the string with resources switched to loc, so the label follows the
        // keyboard's locale rather than the device's.
        return new RunInLocale<String>() {
            @Override
            protected String job(final Resources res) {
                return res.getString(resId);
            }
        }.runInLocale(controller.getResources(), loc);
    }


    public static int getActionIconId(EditorInfo attribute) {
        // Uses the same mask as getEnterLabel, so when IME_FLAG_NO_ENTER_ACTION is set the enter
        // icon is chosen.
        switch (attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_SEARCH:
                return KeyboardIconsSet.getIconId("search_key");
            case EditorInfo.IME_ACTION_GO:
                return  KeyboardIconsSet.getIconId("go_key");
            case EditorInfo.IME_ACTION_SEND:
                return  KeyboardIconsSet.getIconId("send_key");
            case EditorInfo.IME_ACTION_NEXT:
                return  KeyboardIconsSet.getIconId("next_key");
            case EditorInfo.IME_ACTION_DONE:
                return  KeyboardIconsSet.getIconId("done_key");
            case EditorInfo.IME_ACTION_PREVIOUS:
                return  KeyboardIconsSet.getIconId("previous_key");
            default:
                return  KeyboardIconsSet.getIconId("enter_key");
        }
    }


    public static String shiftChars(String original, int shift) {

        // Null gives null and shift 0 returns the same string. Otherwise every char moves, spaces
        // included, unlike addKeyRow, which moves only letter codes.
        if (original == null) {
            return null;
        }

        if (shift == 0) {
            return original;
        }

        // Each char is raised by shift and wraps within the 16-bit char range. Example: "ab" with
        // shift 5 gives "fg".
        StringBuilder buf = new StringBuilder();
        for (int index = 0; index < original.length(); index++) {
            char ch = original.charAt(index);
            buf.append(String.valueOf((char) (ch + shift)));
        }
        return buf.toString();
    }

    /**
     * Returns the character at index as a more-keys entry, or null when there is none or it is suppressed.
     */
    private static String getLabelAt(boolean numbers, String labels, boolean userTestedExtraLabels, int index, String previousLabel, int[] nums) {
        // append is true only when more keys were given and reach this index. With
        // userTestedExtraLabels the entry is dropped for a flagged key, for a missing label, or
        // when it equals the key's own label. Example: moreKeys "ab", index 1, nums[1] 0 and label
        // "x" give "b".
        boolean append = numbers && labels.length() > index;

        if (userTestedExtraLabels && append
                && (nums[index] != 0 || previousLabel == null || labels.substring(index, index + 1).equals(previousLabel))) {
            return null;
        }

        if (append) {
            return labels.substring(index, index + 1);
        }

        return null;
    }


    public static int findSequenceBase(int code) {
        // Walks down from code to code - 14 and returns the first value with a sequence entry, so
        // the nearest lower base wins, or -1 after 15 misses. Example: 0x124A finds 0x1248, which
        // is registered with an empty run, at offset 2.
        for (int offset = 0; offset < 15; offset += 1) {
            int target = code - offset;
            if (hasSequence((char) target)) {
                return target;
            }
        }
        return -1;
    }
    /**
     *
     * @param code base code
     * @return true if a sequence is registered for the code
     */
    public static boolean hasSequence(char code) {
        // Any entry counts, including the empty EMPTY_CHARS runs.
        char[] seq = sequencesByCode.get(code);
        return seq != null;
    }



    public static boolean isSymbolMode(Keyboard keyboard) {
        // True for exactly four layout ids, read from the built Keyboard rather than from params.
        int id = keyboard.geezLayoutId;
        return id == 30004
                || id == 30003
                || id == 30005
                || id == 30006;
    }

    public static boolean usesAltLayout(KeyboardParams params) {
        // Null params gives false. The four ids listed are the ones whose builders shift letter
        // codes by 5.
        return params != null && (params.geezLayoutId == 30002 || params.geezLayoutId == 30004 || params.geezLayoutId == 30008 || params.geezLayoutId == 30006);
    }

    public static String fillKeyLabels(Keyboard keyboard, String text) {
        // Returns null when either argument is null. Otherwise it writes onto the first min(text
        // length, key count) sequence keys and leaves the rest untouched. Example: three chars on
        // seven keys change keys 0 to 2 only.
        if (keyboard != null && text != null) {
            List<Key> keys = keyboard.getSequenceKeys();
            int textLen = text.length();
            int maxKeys = keys.size();
            int keyCount = textLen < maxKeys ? textLen : maxKeys;
            StringBuilder sb = new StringBuilder();

            for (int index = 0; index < keyCount; index++) {
                // codePointAt cast to char equals charAt for chars outside surrogate pairs, and
                // indexing is by char position.
                char ch = (char) Character.codePointAt(text, index);

                Key key = keys.get(index);

                // When shifted, the key keeps its visible label and the new char goes to the hint
                // label instead. Either way the key's code becomes the char.
                key.setCodeAndLabel(ch, keyboard.isShifted() ? key.getLabel() : String.valueOf(ch));

                if (keyboard.isShifted()) {
                    key.setHintLabel(ch == '\0' ? "" : String.valueOf(ch));
                }

                sb.append(ch);
            }

            // Notifies the keyboard once, after all keys are rewritten.
            keyboard.onKeysChanged();

            return sb.toString();
        }

        return null;
    }

    public static String fillSequenceLabels(Keyboard keyboard, Key key, int code, int base) {
        // code is the unshifted value and startLabel = base + code rebuilds the typed code. Keys
        // beyond the run get code 0 and an empty label.
        List<Key> keys = keyboard.getSequenceKeys();
        final int startLabel = base + code;

        boolean isShifted = keyboard.isShifted();

        StringBuilder sb = new StringBuilder();

        // A null result, meaning no entry, clears every sequence key. An empty run does the same.
        char[] seq = sequencesByCode.get(code);
        boolean hasSequence = seq != null;
        int off = 0;

        for (int index = 0; index < keys.size(); index++) {
            Key k = keys.get(index);
            char ch = 0;

            if (hasSequence && seq.length > (index + off)) {
                ch = seq[(index + off)];

                // on short rows, skip the character that was just typed
                if (keys.size() < 8) {
                    if (ch == startLabel) {
                        ch = seq[(index + ++off)];
                    }
                }

                // A 0 char, which mapSpecialChar can produce, shows an empty label but is still
                // appended to the output.
                k.setCodeAndLabel(ch, isShifted ? k.getLabel() : ch == '\0' ? "" : String.valueOf(ch));

                if (isShifted) {
                    k.setHintLabel(ch == '\0' ? "" : String.valueOf(ch));
                }

                sb.append(ch);
            } else {
                k.setCodeAndLabel(0, "");
            }
        }

        // Notifies once after every sequence key has been rewritten, so the keyboard redraws the
        // new labels together.
        keyboard.onKeysChanged();

        return sb.toString();
    }


    /*
     * Rebuilds the list of keys flagged while adding the rows, in a fixed order.
     */
    private static void reorderKeys(KeyboardParams params, boolean includeQ5) {
        // Copies before clearing, because the keys are read back by index from the copy. Only
        // indexes 0 to 6 are kept, so exactly seven flagged keys are expected.
        List<Key> keys = new ArrayList<>(params.sequenceKeys);

        params.sequenceKeys.clear();

        // In add order, keys 0 to 3 come from the first letter row (3rd, 7th, 8th, 9th), 4 and 5
        // from the second row (first, last), and 6 from the third row. The alt order keeps the
        // first three first-row keys, then the second row, then the 9th key, then the third row.
        if (includeQ5) {
            params.sequenceKeys.add(keys.get(0));
            params.sequenceKeys.add(keys.get(1));
            params.sequenceKeys.add(keys.get(2));
            params.sequenceKeys.add(keys.get(4));
            params.sequenceKeys.add(keys.get(5));
            params.sequenceKeys.add(keys.get(3));
            params.sequenceKeys.add(keys.get(6));

        } else {
            // The non-alt order starts with the first row's 7th and 8th keys and the second row's
            // two keys, then the first row's 3rd and 9th, and ends with the third-row key.
            params.sequenceKeys.add(keys.get(1));
            params.sequenceKeys.add(keys.get(2));
            params.sequenceKeys.add(keys.get(4));
            params.sequenceKeys.add(keys.get(5));
            params.sequenceKeys.add(keys.get(0));
            params.sequenceKeys.add(keys.get(3));
            params.sequenceKeys.add(keys.get(6));

        }
    }



    /**
     * Places one key per char of text from currentX, each keyWidth wide plus its gap, and returns
     * the x just past the last key. nums must have at least text.length() entries, because it is
     * indexed by char position.
     */
    private static int addKeyRow(String labels, String text, String moreKeys, boolean userTestedExtraLabels, KeyboardParams params, int rowHeight, int currentY, int currentX, int[] nums, int keyWidth, int maxWidth, int shift) {
        // Null or empty text adds nothing and returns currentX unchanged, so callers keep placing
        // keys from the same x.
        if (text == null || text.length() == 0) {
            return currentX;
        }

        final int mode = params.geezLayoutId;
        // For ids 30005 and 30006, flagged keys get the plain type values instead of type 2.
        final boolean swapAsdfIfEthiopic = mode == 30005 || mode == 30006;

        // labels must match text in code point count. The check is skipped when labels is null.
        if (labels != null && StringUtils.codePointCount(labels) != StringUtils.codePointCount(text)) {
            throw new RuntimeException("code point count for labels and keyCodes are not equal!");
        }

        boolean showLabels = labels != null;
        boolean hasMoreKeys = moreKeys != null;
        int[] labelCodePoints = showLabels ? StringUtils.toCodePointArray(labels) : null;

        // Iterates by char index. A surrogate pair would make two keys, the second starting at the
        // low half.
        for (int i = 0; i < text.length(); i++) {
          Key key;

          // A zero char becomes a Spacer of the same width with no code. It is still placed, and
          // flagged if nums marks it.
          if (text.charAt(i) == '\0') {
            key = new Key.Spacer(params, currentX, currentY, keyWidth, rowHeight, 0);
          } else {
            int codePoint = text.codePointAt(i);

            int qwertyShift = (codePoint == 0x0020 ? 1 : 0);

            // Only letter codes other than space are moved by the shift.
            if (shift > 0 && codePoint != 0x0020 && Constants.isLetterCode(codePoint)) {
                codePoint += shift;
            }

            // Flagged keys get 524416 and the rest get 128.
            int extraFlags = nums[i] != 0 ? 524416 : 128;
            // The label comes from labels at the same index when present; otherwise it is the
            // final, possibly shifted, code point.
            String label = labelCodePoints != null && labelCodePoints.length > i ? StringUtils.newSingleCodePointString(labelCodePoints[i]) : StringUtils.newSingleCodePointString(codePoint);

            // Key type is 2 for a flagged key outside ids 30005 and 30006; otherwise 6 for a space
            // and 1 for anything else. Edge flags are 8 when moreKeys is non-empty, 2 for a space,
            // and 0 otherwise.
            key = createKey(label,
                            0,
                            codePoint,
                            null,
                            getLabelAt(hasMoreKeys, moreKeys, userTestedExtraLabels, i, label, nums),
                            extraFlags,
                            nums[i] != 0 && !swapAsdfIfEthiopic ?
                              2 :
                              qwertyShift > 0 ? 6 : 1,
                            currentX, currentY, keyWidth, rowHeight,
                            params, !TextUtils.isEmpty(moreKeys) ? 8 : qwertyShift > 0 ? 2 : 0);

            if (qwertyShift > 0) {
                // the space key takes the width left over by the other keys
                key.setWidth(maxWidth - params.horizontalGap - ((text.length() - 1) * keyWidth));
            }
          }

            if (nums[i] != 0) {
                // addKey returns the key it was given, so the same key goes into params and
                // sequenceKeys in add order.
                params.sequenceKeys.add(params.addKey(key));
            } else {
                params.addKey(key);
            }

            // Advances by the key's final width, so a widened space key moves x by its real size.
            currentX += key.getWidth() + key.getHorizontalGap();
        }

        return currentX;

    }

    public static char mapSpecialChar(char c) {
        // The last slot of a run comes from a fixed table for some bases. Three bases get 0, and
        // every other base gets c + 7. Example: 0x1210 gives 0x1217, and 0x1200 and 0x1280 share
        // the same fixed result.
        char offset = 0x0000;

        if (c == 0x1200) {
            offset = 0x128b;
        } else if (c == 0x1240) {
            offset = 0x124b;
        } else if (c == 0x1250) {
            offset = 0x125b;
        } else if (c == 0x1280) {
            offset = 0x128b;
        } else if (c == 0x12a8) {
            offset = 0x12b3;
        } else if (c == 0x12b8) {
            offset = 0x12c3;
        } else if (c == 0x1308) {
            offset = 0x1313;
        } else if (c == 0x1340) {
            offset = 0x133f;
        } else if (c == 0x12d0 || c == 0x12c8 || c == 0x12e8) {
            offset = 0x0000;
        } else {
            offset = (char) (c + 7);
        }

        return offset;
    }

}
