/*
 * Holds per-theme keyboard appearance and input-tuning settings as public mutable fields with
 * defaults. Colours, the string and the floats are literal values. Most int fields instead store
 * Android resource IDs, which a reader must resolve with the Resources getter for their type.
 * keyAlpha and keyPopupCount are literal ints set among those IDs.
 */
package com.android.inputmethod.latin;

import com.ethiopic.amharic.keyboard.ime.R;

public class Skin {
  /**
   * Colour fields default to 0, which as an ARGB int is fully transparent black, so a visible
   * colour must be assigned.
   */
  public int textColor = 0;
  public int hintColor = 0;
  public int shadowColor = 0;
  public int pressedColor = 0;
  public int popupColor = 0;
  public int labelColor = 0;
  public int iconColor = 0;
  public String fontStyle = "normal";
  /**
   * These sizes and angles are stored as literal numbers, unlike the resource-ID fields further
   * down, and no unit is attached to them here.
   */
  public float keyPreviewHeight = 55.0f;
  public float keyPreviewWidth = 34.0f;
  public float keyLetterSize = 25.0f;
  public float keyHintSize = 30.0f;
  public float keyShiftedSize = 35.0f;
  public float popupTiltAngle = 90.0f;
  public float popupOffsetAngle = -80.0f;
  public float gestureTrailFadeDistance = 300.0f;
  /**
   * A literal count, not a resource ID.
   */
  public int keyPopupCount = 0;
  public float gestureFadeRatio = 0.9f;
  public float keyTouchSlop = -1.0f;

  /**
   * From here on most fields hold R identifiers, not values. Resolve an R.dimen ID with
   * Resources.getDimension or a pixel variant, R.integer with getInteger, R.fraction with
   * getFraction and R.bool with getBoolean. Using one of these ints directly as a size or a time
   * would use the ID number itself.
   */
  public int keyHintLetterPadding = R.dimen.config_key_hint_letter_padding;
  public int keyPopupHintLetterPadding = R.dimen.config_key_popup_hint_letter_padding;
  public int keyShiftedLetterHintPadding = R.dimen.config_key_shifted_letter_hint_padding;
  /**
   * A fraction resource, so getFraction scales it by the base and pbase the caller passes in.
   */
  public int keyPreviewTextRatio = R.fraction.config_key_preview_text_ratio;
  public int keyboardVerticalCorrection = R.dimen.config_keyboard_vertical_correction;
  /**
   * A literal alpha value, not a resource ID, even though it sits among them; 128 is about half of
   * the 0–255 alpha range.
   */
  public int keyAlpha = 128;
  public int gestureFloatingPreviewTextSize = R.dimen.config_gesture_floating_preview_text_size;
  public int gestureFloatingPreviewTextOffset = R.dimen.config_gesture_floating_preview_text_offset;
  public int gestureFloatingPreviewHorizontalPadding = R.dimen.config_gesture_floating_preview_horizontal_padding;
  public int gestureFloatingPreviewVerticalPadding = R.dimen.config_gesture_floating_preview_vertical_padding;
  public int gestureFloatingPreviewRoundRadius = R.dimen.config_gesture_floating_preview_round_radius;
  public int gestureTrailMinSamplingDistance = R.dimen.config_gesture_trail_min_sampling_distance;
  /**
   * Integer resources are mixed in among dimension ones, so each field must be resolved with the
   * getter that matches its R type.
   */
  public int gestureTrailMaxInterpolationAngularThreshold = R.integer.config_gesture_trail_max_interpolation_angular_threshold;
  public int gestureTrailMaxInterpolationDistanceThreshold = R.dimen.config_gesture_trail_max_interpolation_distance_threshold;
  public int gestureTrailMaxInterpolationSegments = R.integer.config_gesture_trail_max_interpolation_segments;
  public int gestureTrailFadeoutStartDelay = R.integer.config_gesture_trail_fadeout_start_delay;
  public int gestureTrailFadeoutDuration = R.integer.config_gesture_trail_fadeout_duration;
  public int gestureTrailUpdateInterval = R.integer.config_gesture_trail_update_interval;
  public int gestureTrailStartWidth = R.dimen.config_gesture_trail_start_width;
  public int gestureTrailEndWidth = R.dimen.config_gesture_trail_end_width;
  public int gestureTrailBodyRatio = R.integer.config_gesture_trail_body_ratio;
  public int gestureTrailShadowRatio = R.integer.config_gesture_trail_shadow_ratio;
  public int keyHysteresisDistance = R.dimen.config_key_hysteresis_distance;
  public int keyHysteresisDistanceForSlidingModifier = R.dimen.config_key_hysteresis_distance_for_sliding_modifier;
  public int touchNoiseThresholdTime = R.integer.config_touch_noise_threshold_time;
  public int touchNoiseThresholdDistance = R.dimen.config_touch_noise_threshold_distance;
  /**
   * A boolean setting kept as an R.bool ID in an int field; read it with getBoolean, not as a
   * number.
   */
  public int keySelectionByDraggingFinger = R.bool.config_key_selection_by_dragging_finger;
  public int slidingKeyInputPreviewWidth = R.dimen.config_sliding_key_input_preview_width;
  public int slidingKeyInputPreviewBodyRatio = R.integer.config_sliding_key_input_preview_body_ratio;
  public int slidingKeyInputPreviewShadowRatio = R.integer.config_sliding_key_input_preview_shadow_ratio;
  public int keyRepeatStartTimeout = R.integer.config_key_repeat_start_timeout;
  public int keyRepeatInterval = R.integer.config_key_repeat_interval;
  public int longpressShiftLockTimeout = R.integer.config_longpress_shift_lock_timeout;
  public int ignoreAltCodeKeyTimeout = R.integer.config_ignore_alt_code_key_timeout;
  public int keyPreviewLingerTimeout = R.integer.config_key_preview_linger_timeout;
  /**
   * A layout resource ID meant for inflation, not a numeric setting.
   */
  public int moreKeysKeyboardLayout = R.layout.more_keys_keyboard;
  public int showMoreKeysKeyboardAtTouchedPoint = R.bool.config_show_more_keys_keyboard_at_touched_point;
  public int languageOnSpacebarTextRatio = R.fraction.config_language_on_spacebar_text_ratio;
  public int languageOnSpacebarFinalAlpha = R.integer.config_language_on_spacebar_final_alpha;
  /**
   * Animation resource IDs that must be loaded as animations; they are neither durations nor alpha
   * values.
   */
  public int languageOnSpacebarFadeoutAnim = R.anim.language_on_spacebar_fadeout;
  public int altCodeKeyWhileTypingFadeoutAnim = R.anim.alt_code_key_while_typing_fadeout;
  public int altCodeKeyWhileTypingFadeinAnim = R.anim.alt_code_key_while_typing_fadein;
  public int gestureFloatingPreviewTextLingerTimeout = R.integer.config_gesture_floating_preview_text_linger_timeout;
  public int gestureStaticTimeThresholdAfterFastTyping = R.integer.config_gesture_static_time_threshold_after_fast_typing;
  /**
   * Fraction thresholds resolved with getFraction, where the base the caller passes decides what
   * each one is a fraction of.
   */
  public int gestureDetectFastMoveSpeedThreshold = R.fraction.config_gesture_detect_fast_move_speed_threshold;
  public int gestureDynamicThresholdDecayDuration = R.integer.config_gesture_dynamic_threshold_decay_duration;
  public int gestureDynamicTimeThresholdFrom = R.integer.config_gesture_dynamic_time_threshold_from;
  public int gestureDynamicTimeThresholdTo = R.integer.config_gesture_dynamic_time_threshold_to;
  public int gestureDynamicDistanceThresholdFrom = R.fraction.config_gesture_dynamic_distance_threshold_from;
  public int gestureDynamicDistanceThresholdTo = R.fraction.config_gesture_dynamic_distance_threshold_to;
  public int gestureSamplingMinimumDistance = R.fraction.config_gesture_sampling_minimum_distance;
  public int gestureRecognitionMinimumTime = R.integer.config_gesture_recognition_minimum_time;
  public int gestureRecognitionUpdateTime = R.integer.config_gesture_recognition_update_time;
  public int gestureRecognitionSpeedThreshold = R.fraction.config_gesture_recognition_speed_threshold;
  public int suppressKeyPreviewAfterBatchInputDuration = R.integer.config_suppress_key_preview_after_batch_input_duration;
}
