// Stand-in for React Native's DeviceEventManagerModule: RCTDeviceEventEmitter is the JavaScript
// module that device events are emitted to.
package com.facebook.react.modules.core;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, @Nullable Object data);
  }
}
