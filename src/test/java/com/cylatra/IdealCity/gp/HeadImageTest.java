/*
 * The head image flow and its permission helpers are run against real files. A generated picture
 * is saved to the cache, and its file Uri is handed back as the picker's result. The decode, crop,
 * scale and save all run for real, and the saved head is checked pixel by pixel. Permissions are
 * granted through the shadow application, or answered by calling onRequestPermissionsResult on the
 * activity as the system would.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import app.permission.request.DefaultPermissionRequester;
import app.permission.request.PermissionChecker;
import app.permission.result.DefaultPermissionResultChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HeadImageTest extends GameTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String GET_HEAD_IMAGE = "{\"eventName\":\"GetHeadImage\"}";

    /** A 300 x 200 picture: red on the left third, green in the middle, blue on the right. */
    private Uri picture() throws Exception {
        // Red covers x 0 to 49, green x 50 to 249 and blue x 250 to 299. The centred 200-pixel
        // square spans exactly x 50 to 249, so every pixel it keeps is green.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, x < 50 ? Color.RED : x < 250 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the image picker as Android does. */
    private void pick(int resultCode, Intent data) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // This checks that the started screen is the image picker and not some other activity.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
        idle();
    }

    @Test
    public void grantedPickIsCutToASquareHeadImageAndItsPathSent() throws Exception {
        // Granting storage before start makes requestPermissions return true, so the picker opens
        // at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        send(GET_HEAD_IMAGE);
        pick(Activity.RESULT_OK, new Intent().setData(picture()));

        JSONObject answer = toGame("GetHeadImageResult").get(0);
        assertEquals(1, answer.getInt("result"));
        Bitmap head = BitmapFactory.decodeFile(answer.getString("path"));
        // The head is 256 x 256 whatever the size of the picked image.
        assertEquals(256, head.getWidth());
        assertEquals(256, head.getHeight());
        // The centred square leaves out the red and blue sides.
        assertEquals(Color.GREEN, head.getPixel(2, 128));
        // Columns 2 and 253 lie near both edges of the scaled square. Scaling blends only green
        // source pixels, so both edges stay pure green.
        assertEquals(Color.GREEN, head.getPixel(253, 128));
    }

    @Test
    public void permissionIsAskedThenTheAnswerDecides() throws Exception {
        start();
        send(GET_HEAD_IMAGE);
        // Without a grant, the message must request storage alone. Its request code is reused
        // below to answer as the system would.
        assertArrayEquals(new String[] {STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // Every answer below uses the same request code. HeadImageManager keeps no pending state,
        // so each answer is acted on and answered in turn.
        activity.onRequestPermissionsResult(requestCode, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, toGame("GetHeadImageResult").get(0).getInt("result"));

        // An interrupted request delivers empty arrays: a refusal, not a grant.
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertEquals(0, toGame("GetHeadImageResult").get(1).getInt("result"));

        activity.onRequestPermissionsResult(requestCode, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant opens the picker, and cancelling it gives the third refusal.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(0, toGame("GetHeadImageResult").get(2).getInt("result"));

        // An offset permission code and the request code 4242 must both be ignored, so the count
        // of answers stays at three.
        activity.onRequestPermissionsResult(requestCode + 1000, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, new Intent().setData(picture()));
        assertEquals(3, toGame("GetHeadImageResult").size());
    }

    @Test
    public void permissionHelpersListDeniedAskOnlyWhenNeededAndGrantOnlyAll() {
        start();
        String camera = Manifest.permission.CAMERA;
        String audio = Manifest.permission.RECORD_AUDIO;
        shadowOf(activity).grantPermissions(audio);
        // The result keeps the input order and drops only the granted audio, so camera and storage
        // remain.
        assertEquals(Arrays.asList(camera, STORAGE),
                PermissionChecker.filterDeniedPermissions(activity, new String[] {camera, audio, STORAGE}));
        // With camera denied, requestPermissions makes a request under the given code 7 and
        // returns false.
        assertFalse(DefaultPermissionRequester.getInstance().requestPermissions(activity, new String[] {camera}, 7));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(camera);
        assertTrue(PermissionChecker.filterDeniedPermissions(activity, new String[] {camera}).isEmpty());
        // Once camera is granted, nothing needs requesting and the call returns true.
        assertTrue(DefaultPermissionRequester.getInstance().requestPermissions(activity, new String[] {camera}, 8));

        DefaultPermissionResultChecker checker = DefaultPermissionResultChecker.getInstance();
        assertTrue(checker.isGranted(activity, new String[] {camera}, new int[] {PackageManager.PERMISSION_GRANTED}));
        // One denied entry makes the whole result a refusal.
        assertFalse(checker.isGranted(activity, new String[] {camera, STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }
}
