package com.parse;

/** Test-only bridge to package-private Parse.destroy(), so each Robolectric test can re-initialize. */
public final class ParseTestAccess {
  private ParseTestAccess() {}

  public static void destroy() {
    try {
      Parse.destroy();
    } catch (NullPointerException e) {
      // Robolectric grants no manifest permission, so the command cache has no connectivity
      // notifier to remove: finish what destroy() left.
      ParseCorePlugins.getInstance().reset();
      ParsePlugins.reset();
    }
  }
}
