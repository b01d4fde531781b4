// Stand-in for React Native's ViewManager, named only by ReactPackage.createViewManagers.
package com.facebook.react.uimanager;

/**
 * Not generic, unlike React Native's ViewManager.
 */
public abstract class ViewManager {
}
