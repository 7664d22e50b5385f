/*
 * Contract for requesting permissions; true means nothing needed asking.
 */
package app.permission.request;

import android.app.Activity;

public interface PermissionRequester {
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
