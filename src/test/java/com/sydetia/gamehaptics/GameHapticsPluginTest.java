/*
 * Sends haptic requests through the launched main activity's bridge to the GameHaptics plugin and
 * checks what reaches the device. Setup marks four primitives as supported on the default
 * vibrator's shadow before launch. Each test then reads either the primitive segments that shadow
 * recorded or the last haptic constant the WebView performed, where -1 means none was performed.
 */
package com.sydetia.gamehaptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.VibratorManager;
import android.os.VibrationEffect.Composition;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;
import com.sydetia.rts.MainActivityTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVibrator.PrimitiveEffect;

@RunWith(RobolectricTestRunner.class)
public class GameHapticsPluginTest {
  private Bridge bridge;
  private ShadowVibrator vibrator;

  @Before
  public void launch() {
    Context context = RuntimeEnvironment.getApplication();
    vibrator = shadowOf(((VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
    vibrator.setSupportedPrimitives(List.of(Composition.PRIMITIVE_CLICK, Composition.PRIMITIVE_TICK,
        Composition.PRIMITIVE_THUD, Composition.PRIMITIVE_LOW_TICK));
    bridge = MainActivityTest.launch().get().getBridge();
  }

  private void play(String json) throws Exception {
    PluginCall call = new PluginCall(new JSONObject(json));
    bridge.callPluginMethod("GameHaptics", "play", call);
    // The stub bridge invokes plugin methods synchronously, so resolution and playback are already
    // visible when this check runs.
    assertTrue(call.isResolved());
  }

  private int lastSystemHaptic() {
    return shadowOf((View) bridge.getWebView()).lastHapticFeedbackPerformed();
  }

  @Test
  public void supportedStepsPlayAsOneClampedComposition() throws Exception {
    play("{\"android\": {\"fallback\": \"CONFIRM\", \"steps\": ["
        + "{\"primitive\": \"click\", \"scale\": 1.5}, {\"primitive\": \"tick\", \"scale\": -0.2, \"delayMs\": -5},"
        + "{\"primitive\": \"thud\", \"delayMs\": 30}, {\"primitive\": \"lowTick\", \"scale\": 0.5}]}}");

    // Trace: click 1.5 clamps to 1, tick -0.2 clamps to 0 with delay -5 raised to 0, thud has no
    // scale so it gets 1 and keeps its 30 ms delay, and lowTick 0.5 is unchanged.
    assertEquals(List.of(new PrimitiveEffect(Composition.PRIMITIVE_CLICK, 1f, 0),
        new PrimitiveEffect(Composition.PRIMITIVE_TICK, 0f, 0),
        new PrimitiveEffect(Composition.PRIMITIVE_THUD, 1f, 30),
        new PrimitiveEffect(Composition.PRIMITIVE_LOW_TICK, 0.5f, 0)),
        vibrator.getPrimitiveSegmentsInPrimitiveEffects());
    assertEquals(-1, lastSystemHaptic());
  }

  @Test
  public void unknownOrUnsupportedStepsPlayTheNamedFallbackOnTheWebView() throws Exception {
    // boom is unknown, so the supported click is dropped too; BUZZ is no feedback name and yields
    // CONTEXT_CLICK.
    play("{\"android\": {\"fallback\": \"BUZZ\", \"steps\": [{\"primitive\": \"click\"}, {\"primitive\": \"boom\"}]}}");
    assertEquals(HapticFeedbackConstants.CONTEXT_CLICK, lastSystemHaptic());

    vibrator.setSupportedPrimitives(List.of(Composition.PRIMITIVE_CLICK));
    // Thud is now unsupported, so even known names fall back, here to LONG_PRESS.
    play("{\"android\": {\"fallback\": \"LONG_PRESS\", \"steps\": [{\"primitive\": \"click\"}, {\"primitive\": \"thud\"}]}}");
    assertEquals(HapticFeedbackConstants.LONG_PRESS, lastSystemHaptic());

    // An empty list with no fallback named still plays CONTEXT_CLICK.
    play("{\"android\": {\"steps\": []}}");
    assertEquals(HapticFeedbackConstants.CONTEXT_CLICK, lastSystemHaptic());
    // Checked after all three plays, so no rejected list produced even a partial composition.
    assertTrue(vibrator.getPrimitiveSegmentsInPrimitiveEffects().isEmpty());
  }

  @Test
  public void callWithoutAndroidConfigResolvesAndPlaysNothing() throws Exception {
    // There is no android object at all, so the call still resolves but neither the vibrator nor
    // the WebView is touched.
    play("{\"ios\": {\"impact\": \"heavy\"}}");

    assertTrue(vibrator.getPrimitiveSegmentsInPrimitiveEffects().isEmpty());
    assertEquals(-1, lastSystemHaptic());
  }
}
