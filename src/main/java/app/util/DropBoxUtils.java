package app.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

/** Utility for reporting exceptions to DropBox. */
public final class DropBoxUtils {

  /**
   * Checks the arguments; nothing is written to DropBox.
   *
   * @param context the context used for DropBox.
   * @param exception the exception to report.
   * @return always false.
   */
  public static boolean addToDropBox(Context context, Throwable exception) {
    // Both arguments are passed through before returning; any exception is logged under the
    // CrashUtils tag.
    try {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(exception);
      // Returns false both on success and on failure.
      return false;
    } catch (Exception e) {
      Log.e("CrashUtils", "Error adding exception to DropBox!", e);
    }
    return false;
  }
}
