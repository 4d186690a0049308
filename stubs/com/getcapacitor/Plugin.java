// Stand-in for Capacitor's Android runtime (npm @capacitor/android): only what this project calls.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
  private Bridge bridge;

  void setBridge(Bridge bridge) {
    this.bridge = bridge;
  }

  public void load() {}

  public Context getContext() {
    return bridge.getActivity();
  }

  public Activity getActivity() {
    return bridge.getActivity();
  }

  public Bridge getBridge() {
    return bridge;
  }
}
