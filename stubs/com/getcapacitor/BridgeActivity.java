// Stand-in for Capacitor's Android runtime (npm @capacitor/android): only what this project calls.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();
  private Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A bare WebView becomes the content view; Capacitor inflates a layout holding a
    // CapacitorWebView.
    WebView webView = new WebView(this);
    setContentView(webView);
    bridge = new Bridge(this, webView, initialPlugins);
  }

  public void registerPlugin(Class<? extends Plugin> plugin) {
    initialPlugins.add(plugin);
  }

  public Bridge getBridge() {
    return bridge;
  }
}
