/*
 * Hosts the Capacitor web app and registers the haptics plugin before the bridge starts. The
 * window extends into short-edge cutouts, and the status bar is kept hidden. Navigation bars are
 * hidden in landscape and shown in portrait. applySystemBars runs on focus gain and on
 * configuration change, and ends by requesting insets, so onContentInsets recomputes the bottom
 * padding for the current orientation.
 */
package com.sydetia.rts;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;
import com.sydetia.gamehaptics.GameHapticsPlugin;

public class MainActivity extends BridgeActivity {
  /**
   * Opaque ARGB colour painted on the decor view.
   */
  private static final int GAME_BACKGROUND = 0xFF0E100C;

  private boolean isLandscape() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  private WindowInsetsCompat onContentInsets(View content, WindowInsetsCompat insets) {
    // Only portrait gets bottom padding for the tappable system bar. In landscape
    // the navigation bars are hidden, and while the keyboard is visible no
    // padding is applied either.
    int bottomInset = isLandscape() || insets.isVisible(WindowInsetsCompat.Type.ime())
        ? 0
        : insets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom;

    // Padding is set only when it differs, which avoids a relayout on every inset dispatch.
    // setPadding also forces the left, top and right padding to 0.
    if (content.getPaddingBottom() != bottomInset) {
      content.setPadding(0, 0, 0, bottomInset);
    }
    // With no padding applied, the insets pass through to children unchanged.
    if (bottomInset == 0) return insets;

    int navigationBars = WindowInsetsCompat.Type.navigationBars();
    int tappableElement = WindowInsetsCompat.Type.tappableElement();
    // The bottom inset is now absorbed by the padding, so children get insets with that bottom
    // removed and do not pad a second time. For example, a 48px tappable bar gives 48px of
    // padding, and children see a bottom inset of 0.
    return new WindowInsetsCompat.Builder(insets)
        .setInsets(navigationBars, withoutBottom(insets, navigationBars))
        .setInsets(tappableElement, withoutBottom(insets, tappableElement))
        .build();
  }

  private static Insets withoutBottom(WindowInsetsCompat insets, int type) {
    Insets inset = insets.getInsets(type);
    return Insets.of(inset.left, inset.top, inset.right, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registered before super.onCreate so the plugin is known when the bridge is created there.
    registerPlugin(GameHapticsPlugin.class);
    super.onCreate(savedInstanceState);

    // Extend into the short-edge display cutout on both orientations.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(params);
    }

    View content = findViewById(android.R.id.content);
    ViewCompat.setOnApplyWindowInsetsListener(content, this::onContentInsets);
    // Triggers the listener once so the initial padding is computed.
    ViewCompat.requestApplyInsets(content);
  }

  private void applySystemBars() {
    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
        getWindow(), getWindow().getDecorView());
    // The status bar is always hidden; the navigation bars are hidden in
    // landscape and shown in portrait.
    controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    controller.hide(WindowInsetsCompat.Type.statusBars());
    if (isLandscape()) {
      controller.hide(WindowInsetsCompat.Type.navigationBars());
    } else {
      controller.show(WindowInsetsCompat.Type.navigationBars());
    }
    controller.setAppearanceLightNavigationBars(false);
    getWindow().getDecorView().setBackgroundColor(GAME_BACKGROUND);
    // Bar visibility and orientation change the padding rule, so the insets are dispatched again.
    ViewCompat.requestApplyInsets(findViewById(android.R.id.content));
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Visibility is reapplied whenever the window regains focus.
    if (hasFocus) applySystemBars();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A configuration change can switch orientation, which flips the landscape and portrait bar
    // rules.
    applySystemBars();
  }
}
