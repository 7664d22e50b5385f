/*
 * Decides from a permission-request callback whether every requested permission was granted. The
 * activity and permissions arguments are not read.
 */
package app.permission.result;

import android.app.Activity;
import android.content.pm.PackageManager;

public class DefaultPermissionResultChecker implements PermissionResultChecker {
    private static DefaultPermissionResultChecker instance = null;

    public static DefaultPermissionResultChecker getInstance() {
        if (DefaultPermissionResultChecker.instance == null) {
            DefaultPermissionResultChecker.instance = new DefaultPermissionResultChecker();
        }
        return DefaultPermissionResultChecker.instance;
    }

    @Override
    public boolean isGranted(Activity activity, String[] permissions, int[] grantResults) {
        // Starting false for an empty array, which Android delivers when the request is
        // interrupted, means that case never counts as granted.
        boolean allGranted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }
}
