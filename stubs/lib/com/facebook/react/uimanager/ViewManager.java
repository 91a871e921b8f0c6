// Stand-in for React Native's ViewManager: no JS engine or renderer runs here, so no native view is
// ever made from JS; packages only name the type in createViewManagers.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
