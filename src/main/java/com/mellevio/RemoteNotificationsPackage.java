/*
 * Registers RemoteNotificationsModule as a React Native native module and contributes no view
 * managers.
 */
package com.mellevio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RemoteNotificationsPackage implements ReactPackage {
    /**
     * Returns a fixed-size one-element list holding a new module built with the given context each
     * call.
     */
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new RemoteNotificationsModule(reactContext));
    }

    /**
     * Returns the shared immutable empty list, since this package supplies no native views.
     */
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
