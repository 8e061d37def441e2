/*
 * In debuggable builds, tries to load every class name in LibraryClassNames.classNames and throws
 * a RuntimeException if any fails to load. Non-debuggable builds return at once and check nothing.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

public class DependencyValidator {
  public static void validateDependencies(Context context) {
    String TAG = "AN Validation";

    if (!isDebuggable(context)) {
      Log.e(TAG, "Dependency not check");
      return;
    }

    Log.e(TAG, "Dependency check");

    boolean success = true;

    // Every name is tried before failing, so the log lists all classes that could not be loaded,
    // not only the first.
    for (String className : LibraryClassNames.classNames) {
      try {
        Class.forName(className);
        Log.e(TAG, "Dependency found ok: " + className);
      } catch (ClassNotFoundException e) {
        Log.e(TAG, "Dependency not found: " + className);
        success = false;
      } catch (Exception e) {
        Log.e(TAG, "Dependency Exception validating " + className);
        success = false;
      }
    }

    if (!success) {
      throw new DependencyException();
    }

    Log.d(TAG, "Dependency Success");
  }

  /**
   * Reads FLAG_DEBUGGABLE from the application info; below API level 4 (Donut) it treats the build
   * as debuggable.
   */
  private static boolean isDebuggable(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
      return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    } else {
      return true;
    }
  }

  /**
   * This type is private, so callers can only catch it as RuntimeException.
   */
  private static class DependencyException extends RuntimeException {
  }
}
