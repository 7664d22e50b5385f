/*
 * Contract for judging a permission callback's grant results as all-granted.
 */
package app.permission.result;

import android.app.Activity;

public interface PermissionResultChecker {
    boolean isGranted(Activity activity, String[] permissions, int[] grantResults);
}
