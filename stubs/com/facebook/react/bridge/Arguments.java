// Stand-in for React Native's Arguments: makes the maps that cross the bridge, here plain Java
// maps, since the native bridge can't run without React Native's libraries.
package com.facebook.react.bridge;

import java.util.HashMap;

import javax.annotation.Nullable;

public class Arguments {
  public static WritableMap createMap() {
    // A plain anonymous map instead of React Native's WritableNativeMap, and only strings can be
    // put into it.
    return new WritableMap() {
      private final HashMap<String, Object> values = new HashMap<>();

      @Override
      public void putString(String key, @Nullable String value) {
        values.put(key, value);
      }

      @Override
      public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
      }
    };
  }
}
