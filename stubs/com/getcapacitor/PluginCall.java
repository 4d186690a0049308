// Stand-in for Capacitor's Android runtime (npm @capacitor/android): only what this project calls.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
  private final JSONObject data;
  private boolean resolved;

  public PluginCall(JSONObject data) {
    this.data = data;
  }

  public JSONObject getObject(String name) {
    return data.optJSONObject(name);
  }

  public void resolve() {
    resolved = true;
  }

  public boolean isResolved() {
    return resolved;
  }
}
