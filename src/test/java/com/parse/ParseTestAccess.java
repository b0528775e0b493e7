package com.parse;

/**
 * Test-only bridge to package-private Parse.destroy(), so each Robolectric test can re-initialize,
 * and to the current installation's store.
 */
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

  /** Forgets the current installation, as on a device where it has not been saved yet. */
  public static void forgetInstallation() {
    ParseCorePlugins.getInstance().getCurrentInstallationController().clearFromDisk();
  }
}
