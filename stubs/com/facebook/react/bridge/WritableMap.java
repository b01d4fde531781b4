// Stand-in for React Native's WritableMap: a map that native code fills and JavaScript reads.
package com.facebook.react.bridge;

import java.util.HashMap;

import javax.annotation.Nullable;

public interface WritableMap {
  /**
   * React Native's WritableMap also has putInt, putBoolean, putDouble, putNull, putArray and
   * putMap.
   */
  void putString(String key, @Nullable String value);

  /** What the JavaScript side reads back. */
  HashMap<String, Object> toHashMap();
}
