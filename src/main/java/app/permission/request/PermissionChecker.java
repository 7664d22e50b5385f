/*
 * Returns, in input order, the permissions the context does not currently hold. An empty array or
 * a fully granted set gives an empty list.
 */
package app.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    public static List<String> filterDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(p);
            }
        }

        return deniedList;
    }
}
