/*
 * startActivity passes a file path, a content Uri or both, and onCreate decodes the image, trying
 * the path first and then the Uri. It keeps the largest centred square of the image in mSquare and
 * shows it. The confirm button then writes that same bitmap out, so onCreate must have succeeded
 * before confirm can run.
 */
package com.tortatix.wulin.qcloud.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brimemex.wlwzint.R;
import com.tortatix.wulin.module.PickImageModule;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picked image cut to a centred square. Confirm writes that square as JPEG to
 * getFilesDir()/PickImageModule.TMP_PATH and returns its path in "crop_image"; cancel, back or an
 * image that cannot be read returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "WULIN_" + CropImageActivity.class.getSimpleName();
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_URI = "uri";

    /**
     * This is set only after a successful decode, and the confirm button is wired only after that,
     * so confirm never sees it null.
     */
    private Bitmap mSquare;

    public static void startActivity(Activity activity, String filePath, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(EXTRA_PATH, filePath);
        intent.putExtra(EXTRA_URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = loadBitmap(getIntent().getStringExtra(EXTRA_PATH), (Uri) getIntent().getParcelableExtra(EXTRA_URI));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The square's side is the shorter edge, centred on the longer one: 1200x800 gives side
        // 800, x offset (1200-800)/2 = 200 and y offset 0, so columns 200 to 999 are kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        mSquare = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);

        setContentView(R.layout.activity_crop_image);
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mSquare);
        findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private Bitmap loadBitmap(String path, Uri uri) {
        // If the path is null or cannot be decoded, the Uri is tried next; if both are missing or
        // unreadable, the result is null and onCreate cancels.
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null && uri != null) {
            // The stream is closed by try-with-resources even when decoding fails.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        return bitmap;
    }

    private void confirm() {
        String target = getFilesDir().getAbsolutePath() + "/" + PickImageModule.TMP_PATH;
        try (OutputStream os = new FileOutputStream(target)) {
            // Quality 100 is the highest JPEG quality, and each confirm overwrites the same file
            // in the app's files directory.
            mSquare.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The caller reads the written file's path from the "crop_image" extra.
        setResult(RESULT_OK, new Intent().putExtra("crop_image", target));
        finish();
    }
}
