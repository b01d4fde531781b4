// Stand-in for React Native's ReactContextBaseJavaModule: a native module that holds the
// context it was created with.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    reactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  /** Values that JavaScript reads as the module's constants. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }
}
