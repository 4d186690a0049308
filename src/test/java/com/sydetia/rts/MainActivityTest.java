/*
 * Launches the main activity under Robolectric and checks its window setup: cutout mode, the
 * bridge WebView as the first content child, system bar visibility, and how insets become content
 * padding. The haptics plugin test also uses the static launch helper. Inset checks use a listener
 * on the WebView to capture what the content view passes down, so padding and child insets can be
 * compared. Rotation is simulated by setting the land qualifier and then calling
 * configurationChange on the same controller.
 */
package com.sydetia.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * A bottom inset of 48 px, used for both the navigation bar and the tappable element.
   */
  private static final Insets BOTTOM_BAR = Insets.of(0, 0, 0, 48);

  /** Starts the app's launcher activity as Android does. */
  public static ActivityController<MainActivity> launch() {
    // Using the package's launch intent makes the activity start with the manifest's launcher
    // category, as the first test asserts.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.sydetia.rts");
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  /**
   * Returns what the WebView child received, or null if dispatch never reached it; the one-element
   * array lets the lambda store it.
   */
  private WindowInsets dispatch(MainActivity activity, WindowInsetsCompat insets) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    WindowInsets[] childInsets = new WindowInsets[1];
    // Passing the insets through unchanged keeps the capture itself from altering them.
    activity.getBridge().getWebView().setOnApplyWindowInsetsListener((view, received) -> {
      childInsets[0] = received;
      return received;
    });
    content.dispatchApplyWindowInsets(insets.toWindowInsets());
    return childInsets[0];
  }

  @Test
  public void launchShowsTheBridgeWebViewInTheShortEdgeCutout() {
    MainActivity activity = launch().get();

    assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Identity check: the WebView itself, not a wrapper, is the first content child.
    assertSame(activity.getBridge().getWebView(), content.getChildAt(0));
  }

  @Test
  public void portraitPadsForTheTappableBarUnlessTheKeyboardShowsOrInLandscape() {
    ActivityController<MainActivity> controller = launch();
    MainActivity activity = controller.get();
    View content = activity.findViewById(android.R.id.content);
    WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.navigationBars(), BOTTOM_BAR)
        .setInsets(WindowInsetsCompat.Type.tappableElement(), BOTTOM_BAR)
        .build();

    // In portrait with bars, the content pads by 48 and hands the WebView zero bar insets, so the
    // inset is not applied twice.
    WindowInsetsCompat child = WindowInsetsCompat.toWindowInsetsCompat(dispatch(activity, bars));
    assertEquals(48, content.getPaddingBottom());
    assertEquals(Insets.NONE, child.getInsets(WindowInsetsCompat.Type.navigationBars()));
    assertEquals(Insets.NONE, child.getInsets(WindowInsetsCompat.Type.tappableElement()));

    WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder(bars)
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600))
        .setVisible(WindowInsetsCompat.Type.ime(), true)
        .build();
    // With the keyboard shown, insets reach the child exactly as dispatched and the padding drops
    // to 0.
    assertEquals(keyboard.toWindowInsets(), dispatch(activity, keyboard));
    assertEquals(0, content.getPaddingBottom());

    // Restores the 48 padding first, so the landscape check shows it being cleared rather than
    // never set.
    dispatch(activity, bars);
    RuntimeEnvironment.setQualifiers("land");
    controller.configurationChange();
    // In landscape the insets pass through untouched and nothing is padded.
    assertEquals(bars.toWindowInsets(), dispatch(activity, bars));
    assertEquals(0, content.getPaddingBottom());
  }

  @Test
  public void focusAndRotationHideTheStatusBarAndShowNavigationOnlyInPortrait() {
    ActivityController<MainActivity> controller = launch();
    MainActivity activity = controller.get();
    WindowInsetsController insets = activity.getWindow().getInsetsController();
    // Presets light navigation bars so the check below shows focus clearing them.
    insets.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);

    controller.windowFocusChanged(true);
    assertEquals(0, insets.getRequestedVisibleTypes() & WindowInsets.Type.statusBars());
    assertTrue((insets.getRequestedVisibleTypes() & WindowInsets.Type.navigationBars()) != 0);
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
    assertEquals(0, insets.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    assertEquals(0xFF0E100C, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());

    RuntimeEnvironment.setQualifiers("land");
    controller.configurationChange();
    // The activity handles the rotation itself instead of being recreated, so the same insets
    // controller is still valid for the landscape check.
    assertSame(activity, controller.get());
    assertEquals(0, insets.getRequestedVisibleTypes()
        & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
  }
}
