/*
 * One pick is carried across two Android callbacks. Each hook recognises its own result by request
 * code and returns early on any other, so both can safely receive every result of the activity.
 * Answers go straight to NativeUtils.sendToUnity, not through the EventBus. Every success writes
 * the same head_image.png, so a new pick replaces the last one and the path sent is the same each
 * time.
 */
package com.cylatra.simplecropview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import app.bridge2.NativeUtils;
import app.permission.request.DefaultPermissionRequester;
import app.permission.result.DefaultPermissionResultChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the player pick a head image: asks for the storage permission, opens the image picker, cuts
 * the picked image to a centred square of HEAD_SIZE pixels, saves it in the app's files and sends
 * its path to the game as GetHeadImageResult. A refused permission or a cancelled pick answers
 * result 0. init must run before the other calls.
 */
public class HeadImageManager {
    /**
     * The two codes must differ from each other and from the codes of anything else that starts
     * requests on the same activity. Otherwise a hook would take a result that is not its own.
     */
    private static final int REQUEST_PERMISSION = 1001;
    private static final int REQUEST_PICK = 1002;
    private static final int HEAD_SIZE = 256;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private static HeadImageManager instance = null;
    private Activity activity = null;

    private HeadImageManager() {
    }

    public static HeadImageManager getInstance() {
        if (instance == null) {
            instance = new HeadImageManager();
        }
        return instance;
    }

    public void init(Activity act) {
        activity = act;
    }

    /**
     * Opens the picker at once when nothing needs asking; otherwise the permission result decides.
     */
    public void getHeadImage(JSONObject json) {
        // As the helper tests show, requestPermissions returns true when every permission is
        // already granted, and the picker opens now. False means a request was started, and
        // onRequestPermissionsResult carries on from there.
        if (DefaultPermissionRequester.getInstance().requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION)) {
            pickImage();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // isGranted counts the empty arrays of an interrupted request as a refusal, so a refusal
        // and an interruption both answer result 0.
        if (DefaultPermissionResultChecker.getInstance().isGranted(activity, permissions, grantResults)) {
            pickImage();
        } else {
            sendResult(0, "errorMsg", "Permission denied");
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // Result 0 is sent for any of three cases: a cancelled picker, an OK with no intent, or an
        // intent with no content Uri.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            sendResult(0, "errorMsg", "Picking canceled");
            return;
        }
        try {
            // Any IOException from reading, decoding or saving still gives the game one answer,
            // with result 0 and the exception's text.
            sendResult(1, "path", saveHeadImage(data.getData()).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            sendResult(0, "errorMsg", "Image not read: " + e.getMessage());
        }
    }

    private File saveHeadImage(Uri uri) throws IOException {
        Bitmap picked;
        // The stream is closed before the result is checked. decodeStream returns null for data
        // that is not an image, and that null is turned into an IOException below.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            picked = BitmapFactory.decodeStream(in);
        }
        if (picked == null) {
            throw new IOException("not an image: " + uri);
        }
        // Worked case: a 300 x 200 image gives side 200 and offsets (50, 0). The middle 200 x 200
        // is kept and then scaled to 256 x 256 with filtering.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                (picked.getHeight() - side) / 2, side, side);
        Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
        File file = new File(activity.getFilesDir(), "head_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void sendResult(int result, String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("callBackHandle", "GetHeadImageResult");
            object.put("result", result);
            // The key is path on success and errorMsg on failure, so each answer carries
            // callBackHandle, result and exactly one of the two.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeUtils.sendToUnity(object.toString());
    }
}
