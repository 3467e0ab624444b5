/*
 * Loads the picture at the given path, downsampled so its longest side fits 1280 pixels, and lets
 * the user place a crop frame in CropImageView. On save it cuts that rectangle from the loaded
 * bitmap, optionally scales it, and writes it as a JPEG. onCreate reads the extras and wires the
 * two buttons. save builds the output name from the source file's name and returns the output
 * path.
 */
package com.branoro.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branoro.common.log.FxLog;
import com.branoro.core.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the picture at the extra "image-path". The frame keeps the ratio aspectX:aspectY when
 * given; with outputX/outputY (and "scale") the crop is scaled to that size. "Use" writes the
 * crop as a JPEG beside the picture and returns RESULT_OK with its path in "image-path"; Cancel
 * or Back return RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "image-path";
    /** Longest side the picture is decoded at. */
    private static final int MAX_SIDE = 1280;

    private CropImageView mCropView;
    private Bitmap mBitmap;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Set first so any exit before a successful save reports cancelled, whether from a load
        // failure, Cancel or Back.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        mBitmap = mPath == null ? null : decode(mPath);
        // A missing path or a file that does not decode ends the screen at once with a toast.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop_load_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropView = (CropImageView) findViewById(R.id.crop_image);
        // The aspect extras default to 0 when they are absent.
        mCropView.setImage(mBitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(path, options);
            int sample = 1;
            // The sample size doubles until the longest side fits. A 4000×3000 picture gives 4000,
            // 2000, then 1000, so the sample is 4 and the bitmap is 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // A null result from this pass reaches the check in onCreate.
            return decodeStream(path, options);
        } catch (Exception e) {
            FxLog.e(e.getMessage());
            return null;
        }
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws Exception {
        // Each pass opens its own stream because the bounds pass has already read the first one.
        // finally closes it even when decoding throws.
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void save() {
        Intent intent = getIntent();
        Rect rect = mCropView.getCropRect();
        // An empty frame does nothing, and the screen stays open.
        if (rect.isEmpty()) {
            return;
        }
        // The rectangle is taken in mBitmap's pixels, which are the downsampled ones, not the
        // original file's.
        Bitmap crop = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        int outputX = intent.getIntExtra("outputX", 0), outputY = intent.getIntExtra("outputY", 0);
        // Scaling needs both sizes positive. scale defaults to true, and false keeps the crop's
        // own size.
        if (outputX > 0 && outputY > 0 && intent.getBooleanExtra("scale", true)) {
            crop = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
        }
        File source = new File(mPath);
        // Strips the last extension, so photo.png becomes crop_photo.jpg beside the source. An
        // existing file of that name is overwritten.
        File out = new File(source.getParentFile(), "crop_" + source.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            crop.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            FxLog.e(e.getMessage());
            // After a write failure the result stays cancelled and the screen stays open.
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, out.getAbsolutePath()));
        finish();
    }
}
