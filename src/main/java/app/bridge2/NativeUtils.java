/*
 * Static helpers for the Unity side: free bytes on the data partition as a decimal string, and
 * delivery of JSON text to the GameManager object's OnGameSDKCallBack method.
 */
package app.bridge2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

public class NativeUtils {
    public static String getFreeStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blocks = statFs.getFreeBlocks();
        long blockSize = statFs.getBlockSize();
        // Free blocks times block size, e.g. 1000 × 4096 = 4096000 bytes.
        long freeSize = blocks * blockSize;
        return String.valueOf(freeSize);
    }

    public static String getString2(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }

    public static void sendToUnity(String jsonData) {
        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", jsonData);
    }
}
