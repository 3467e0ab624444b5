package com.branoro.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.branoro.common.config.URL;
import com.branoro.common.util.FileCopeTool;
import com.branoro.common.util.SystemUtil;
import com.branoro.helper.IntentBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The avatar's picture: taken with the camera or picked from the gallery into USER_TEMP_FILE,
 * then cropped. The results come back to the activity's onActivityResult under the request codes
 * below (MyInfoActivity's).
 */
public class TakePhotoUtil {

    public static final int LOCAL_REQUEST_CODE = 0x00001001;
    public static final int CAMERA_REQUEST_CODE = 0x00001002;
    public static final int CROP_IMAGE_REQUEST_CODE = 0x00001003;

    /** The picture being worked on, in the app's files folder (URL.init has run by then). */
    public static final String USER_TEMP_FILE = URL.PACKAGEPATH + "/user_temp.jpg";

    /** The camera writes its picture to USER_TEMP_FILE (shared through the app's FileProvider). */
    public static void takePicture(Activity activity) {
        File file = new File(USER_TEMP_FILE);
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, SystemUtil.getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /** The gallery answers the picked picture's address; the caller copies it to USER_TEMP_FILE. */
    public static void takeGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, LOCAL_REQUEST_CODE);
    }

    /** Crops USER_TEMP_FILE square; the result carries the cropped file's "image-path". */
    public static void startCropImage(Activity activity) {
        activity.startActivityForResult(IntentBuilder.buildCropImage(true), CROP_IMAGE_REQUEST_CODE);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        FileCopeTool.copyStream(in, out);
    }
}
