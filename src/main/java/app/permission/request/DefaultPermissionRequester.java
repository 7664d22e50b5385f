/*
 * Asks Android only for the runtime permissions not yet held and reports whether all were already
 * granted. requestPermissions returns true at once below API 23. Otherwise requestUngranted
 * filters through PermissionChecker; if anything is missing, it starts the system request and
 * returns false, and the answer arrives later with the same requestCode.
 */
package app.permission.request;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class DefaultPermissionRequester implements PermissionRequester {
    private static DefaultPermissionRequester instance = null;

    public static DefaultPermissionRequester getInstance() {
        if (DefaultPermissionRequester.instance == null) {
            DefaultPermissionRequester.instance = new DefaultPermissionRequester();
        }
        return DefaultPermissionRequester.instance;
    }

    private boolean requestUngranted(Activity activity, String[] permissions, int requestCode) {
        List<String> ungrantedList = PermissionChecker.filterDeniedPermissions(activity, permissions);
        if (ungrantedList.size() == 0) {
            return true;
        }

        // E.g. with CAMERA held and RECORD_AUDIO not, only RECORD_AUDIO is requested.
        ActivityCompat.requestPermissions(activity,
                ungrantedList.toArray(new String[ungrantedList.size()]),
                requestCode);

        return false;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return requestUngranted(activity, permissions, requestCode);
    }
}
