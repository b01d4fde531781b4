// Stand-in for React Native's Promise: resolves a JavaScript promise with a value.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
  /**
   * Only resolve is declared here; React Native's Promise also declares reject methods.
   */
  void resolve(@Nullable Object value);
}
