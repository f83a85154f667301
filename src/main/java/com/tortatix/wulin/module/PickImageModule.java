/*
 * Lets the user pick an image from the gallery or take one with the camera, then hands the result
 * back to the game side. pickImage and startCapture lead to CropImageActivity; the cropped file is
 * compressed in place and sent to Unity with UnitySendMessage. pickOrgImage skips cropping: the
 * chosen image is compressed into the app's files directory and reported as JSON through
 * PlatformHelper. The static TMP_PATH and limitSize hold the state of the last pick call, and the
 * later activity results and startCapture rely on that state.
 */
package com.tortatix.wulin.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.qcloud.image.CropImageActivity;
import com.tortatix.wulin.qcloud.image.LubanEngine;
import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PickImageModule extends ModuleBase {
    private final String TAG = "WULIN_" + PickImageModule.class.getSimpleName();
    private static final int ALBUM_REQUEST_CODE 		= 12178;
    private static final int CAMERA_REQUEST_CODE 		= 12278;
    private static final int CROP_REQUEST_CODE 			= 12378;
    private static final int GET_IMAGE_DATA_CODE 		= 12878;//获取原图
    public static String TMP_PATH = "head.jpg";
    /**
     * Size limit passed to each LubanEngine compression; every pick call overwrites it, and it
     * stays -1 until the first one.
     */
    public static long limitSize = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调成功
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            // The camera wrote to TMP_PATH in the files directory, so cropping reads that file
            // with no content uri.
            startCropImageActivity(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH, null);
         } else if (requestCode == ALBUM_REQUEST_CODE) {
            Uri mUri = data.getData();
            String getFilePath = getFilePath(mUri);
            // Cropping goes ahead when either the resolved path or the uri is present.
            if (getFilePath == null && mUri == null) {
                return;
            }
            Log.e(TAG, "getFilePath = " + getFilePath + ", uri = " + mUri);
            startCropImageActivity(getFilePath, mUri);
        } else if (requestCode == GET_IMAGE_DATA_CODE) {
            Uri mUri = data.getData();
            String getFilePath = getFilePath(mUri);
            if (getFilePath == null && mUri == null) {
                return;
            }
            String tarPath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH;
            Log.e(TAG, "getFilePath = " + getFilePath + ", uri = " + mUri + ", tarPath = " + tarPath);
            //Android Q及以上通过文件描述符读取图片
            if (mUri != null && !isLessThanAndroidQ()) {
                OutputStream os = null;
                ParcelFileDescriptor pfd = null;
                try {
                    os = new FileOutputStream(tarPath);
                    pfd = activity.getContentResolver().openFileDescriptor(mUri, "r");
                    // The compressed image goes straight into tarPath, and the callback fires only
                    // if compression reports success.
                    boolean ret = LubanEngine.compressImage(pfd.getFileDescriptor(), os, limitSize);
                    if(ret) {
                        onPickOrgImage(tarPath);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.toString(), e);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            } else if (getFilePath != null) {
                boolean ret = LubanEngine.compressImage(getFilePath, tarPath, limitSize);
                if(ret == true) {
                    onPickOrgImage(tarPath);
                }
            }

        } else if (requestCode == CROP_REQUEST_CODE) {
            String fileName = data.getStringExtra("crop_image");
            // The cropped file is overwritten by its compressed version before it is reported.
            LubanEngine.compressImage(fileName, fileName, limitSize);
            if (null != fileName && !fileName.equals("")) {
                UnityPlayer.UnitySendMessage("Platform", "OnPickImage", fileName);
                Log.e(TAG, "OnPickImage");
            }
        }
    }

    private void startCropImageActivity(String filePath, Uri mUri) {
        CropImageActivity.startActivity(activity, filePath, mUri, CROP_REQUEST_CODE);
    }

    public boolean isLessThanAndroidQ(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public String getFilePath(Uri mUri) {
        return RealPathFromUriUtils.getPath(activity, mUri);
    }

    public void pickOrgImage(String path, long _limitSize) {
        // The name is taken as given with ".jpg" appended, for example "head" becomes "head.jpg";
        // the original image is never cropped.
        TMP_PATH = path + ".jpg";
        limitSize = _limitSize;
        startAlbum(GET_IMAGE_DATA_CODE);
    }

    public void pickImage(String path) {
        // The argument takes the form "name&limit". For example, "avatar&500" sets limit 500 and
        // "avatar.jpg", while "avatar" alone, or any input without exactly two parts, falls back
        // to 300. A non-numeric limit throws NumberFormatException.
        String[] parms = path.split("&");
        if(parms.length == 2) {
            limitSize = Long.parseLong(parms[1]);
        } else {
            limitSize = 300;
        }
        TMP_PATH = parms[0] + ".jpg";
        startAlbum(ALBUM_REQUEST_CODE);
    }

    /**
     * Tries the generic content chooser first and falls back to the media store picker when no app
     * handles it. Failures are only logged, so the caller gets no result in that case.
     */
    public void startAlbum(int code) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, code);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public void startCapture() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Uses the TMP_PATH left by the last pickImage or pickOrgImage call. The camera app writes
            // it through the FileProvider declared in the manifest.
            Uri mUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    new File(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result comes back as CAMERA_REQUEST_CODE and leads into cropping the written
            // file.
            activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the path under the key "path" with the notification name "OnPickOrgImage".
     */
    private void onPickOrgImage(String result) {
        Log.e(TAG, "OnPickOrgImage");
        JSONObject json = new JSONObject();
        try {
            json.put("path", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHelper.getInstance().OnInvokeCallBackByNotification("OnPickOrgImage", json);
    }

}
