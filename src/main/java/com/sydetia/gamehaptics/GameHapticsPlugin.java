/*
 * Exposes a "play" call to the web layer that plays a short haptic effect on Android. load()
 * stores the device's default vibrator once, and play() uses it later. play() answers the caller
 * at once, then tries to build a vibration from the "steps" of named primitives under the
 * "android" object (Android 11 and up). If any step fails, it falls back to a system haptic
 * constant performed on the WebView.
 */
package com.sydetia.gamehaptics;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

@CapacitorPlugin(name = "GameHaptics")
public class GameHapticsPlugin extends Plugin {
  /**
   * Stays null when no vibrator service or manager is available; playComposition treats null as
   * "cannot compose".
   */
  private Vibrator vibrator;

  @Override
  public void load() {
    Context context = getContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      VibratorManager manager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
      vibrator = manager != null ? manager.getDefaultVibrator() : null;
    } else {
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
  }

  @PluginMethod
  public void play(PluginCall call) {
    JSONObject androidConfig = call.getObject("android");
    // The call is resolved before any haptic work, so the JavaScript side never waits and never
    // sees an error. A missing "android" object simply plays nothing.
    call.resolve();
    if (androidConfig == null) return;

    // The && short-circuits, so playComposition runs only on Android 11 and up. A false result
    // from it means "use the fallback click".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && playComposition(androidConfig.optJSONArray("steps"))) {
      return;
    }

    String fallback = androidConfig.optString("fallback", "CONTEXT_CLICK");
    playSystemClick(fallback);
  }

  private boolean playComposition(JSONArray steps) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || vibrator == null || !vibrator.hasVibrator() || steps == null || steps.length() == 0) {
      return false;
    }

    // The first pass checks every step before anything is built. A non-object step or an unknown
    // name rejects the whole sequence, so a partial pattern is never played.
    int[] primitives = new int[steps.length()];
    for (int i = 0; i < steps.length(); i += 1) {
      JSONObject step = steps.optJSONObject(i);
      int primitive = step == null ? -1 : primitiveId(step.optString("primitive"));
      if (primitive < 0) return false;
      primitives[i] = primitive;
    }
    if (!vibrator.areAllPrimitivesSupported(primitives)) return false;

    VibrationEffect.Composition composition = VibrationEffect.startComposition();
    for (int i = 0; i < steps.length(); i += 1) {
      JSONObject step = steps.optJSONObject(i);
      // Steps are known non-null here because the first pass rejected nulls. Scale is clamped to
      // 0..1 (1.5 becomes 1, -0.2 becomes 0), and a negative delay becomes 0.
      float scale = (float) Math.max(0, Math.min(1, step.optDouble("scale", 1)));
      int delayMs = Math.max(0, step.optInt("delayMs", 0));
      composition.addPrimitive(primitives[i], scale, delayMs);
    }

    // If composing or vibrating throws, false is returned, so the caller plays the fallback click
    // instead.
    try {
      vibrator.vibrate(composition.compose());
      return true;
    } catch (RuntimeException error) {
      return false;
    }
  }

  /**
   * -1 is the "unusable" sentinel that callers test with < 0. It covers unknown names and, below
   * Android 12, "thud" and "lowTick".
   */
  private int primitiveId(String name) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return -1;
    switch (name) {
      case "click": return VibrationEffect.Composition.PRIMITIVE_CLICK;
      case "tick": return VibrationEffect.Composition.PRIMITIVE_TICK;
      case "thud": return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? VibrationEffect.Composition.PRIMITIVE_THUD : -1;
      case "lowTick": return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? VibrationEffect.Composition.PRIMITIVE_LOW_TICK : -1;
      default: return -1;
    }
  }

  private void playSystemClick(String fallback) {
    int constant = feedbackConstant(fallback);
    // The constant is resolved on the calling thread; only performHapticFeedback is posted to the
    // UI thread.
    getActivity().runOnUiThread(() -> {
      View view = getBridge().getWebView();
      if (view != null) view.performHapticFeedback(constant);
    });
  }

  /**
   * Below Android 11, CONFIRM maps to CONTEXT_CLICK and REJECT to LONG_PRESS. Any unrecognised
   * name also gives CONTEXT_CLICK.
   */
  private int feedbackConstant(String name) {
    switch (name) {
      case "LONG_PRESS": return HapticFeedbackConstants.LONG_PRESS;
      case "CLOCK_TICK": return HapticFeedbackConstants.CLOCK_TICK;
      case "CONFIRM": return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? HapticFeedbackConstants.CONFIRM : HapticFeedbackConstants.CONTEXT_CLICK;
      case "REJECT": return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? HapticFeedbackConstants.REJECT : HapticFeedbackConstants.LONG_PRESS;
      case "CONTEXT_CLICK":
      default:
        return HapticFeedbackConstants.CONTEXT_CLICK;
    }
  }
}
