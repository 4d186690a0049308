// Stand-in for Capacitor's Android runtime (npm @capacitor/android): only what this project calls.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
  private final Activity activity;
  private final WebView webView;
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
    this.activity = activity;
    this.webView = webView;
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.setBridge(this);
        plugin.load();
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      } catch (ReflectiveOperationException error) {
        throw new IllegalStateException(error);
      }
    }
  }

  public Activity getActivity() {
    return activity;
  }

  public WebView getWebView() {
    return webView;
  }

  /**
   * Runs the method synchronously on the caller's thread, unlike Capacitor, which posts calls to a
   * background handler; an unknown plugin here throws NullPointerException.
   */
  public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
    Plugin plugin = plugins.get(pluginName);
    for (Method method : plugin.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
        try {
          method.invoke(plugin, call);
          return;
        } catch (ReflectiveOperationException error) {
          throw new IllegalStateException(error);
        }
      }
    }
    throw new IllegalArgumentException("No plugin method " + pluginName + "." + methodName);
  }
}
