/*
 * Decodes an image from a file path or file descriptor at a reduced sample size, turns it upright
 * from its EXIF orientation, and writes it out as JPEG. Each public compressImage call goes
 * through getCompressBitmap, then createCompressBitmap (whose inSampleSize comes from
 * computeCompressSize on a bounds-only decode), then readBitmapDegree and rotateBitmap, and
 * finally a saveBitmap overload. A positive maxSize, in kilobytes, makes the save lower JPEG
 * quality step by step; otherwise a fixed quality of 60 is written. The save step recycles the
 * decoded bitmap, so a caller never gets a bitmap back, only a success flag.
 */
package com.tortatix.wulin.qcloud.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 压缩算法（参考：Luban）
 */
public class LubanEngine {

    private static final String TAG = "WULIN_" + LubanEngine.class.getSimpleName();

    /**
     * 生成新图片
     *
     * @param orgPath  原图文件路径
     * @param tarPath  生成图片路径
     * @param maxSize  最大体积值
     * @return boolean
     */
    public static boolean compressImage(String orgPath, String tarPath, long maxSize) {
        // 读取原图片
        Bitmap bitmap = getCompressBitmap(orgPath);
        if (bitmap == null) {
            return false;
        }
        // 生成新图片
        if (maxSize > 0){
            // maxSize counts kilobytes, because the size loop compares the encoded byte length
            // divided by 1024 against it.
            return saveBitmap(bitmap, tarPath, maxSize);
        }else{
            return saveBitmap(bitmap, tarPath);
        }
    }

    /**
     * 生成新图片
     *
     * @param orgFD  原图片文件描述器
     * @param os  生成图片文件流
     * @param maxSize  最大体积值
     * @return boolean
     */
    public static boolean compressImage(FileDescriptor orgFD, OutputStream os, long maxSize) {
        // 读取原图片
        Bitmap bitmap = getCompressBitmap(orgFD);
        if (bitmap == null) {
            return false;
        }
        // 生成新图片
        if (maxSize > 0) {
            return saveBitmap(bitmap, os, maxSize);
        } else {
            return saveBitmap(bitmap, os);
        }
    }

    private static Bitmap getCompressBitmap(String orgPath) {
        if (orgPath == null) {
            Log.e(TAG, "path is null at getBitmap");
            return null;
        }
        File file = new File(orgPath);
        // Checking existence first lets a missing file fail early with its own log line instead of
        // a null decode.
        if (!file.exists()) {
            Log.e(TAG, "file not found by path is " + orgPath);
            return null;
        }
        Bitmap bitmap = createCompressBitmap(orgPath);
        Log.e(TAG, "path = " + orgPath + ", bitmap = " + bitmap);
        if (bitmap == null) {
            Log.e(TAG, "bitmap is null");
            return null;
        }
        //读取图片旋转角度
        int degree = readBitmapDegree(orgPath);
        Log.e(TAG, "degree = " + degree);
        if (degree != 0) {
            Bitmap newBitmap = rotateBitmap(degree, bitmap);
            // If rotation ran out of memory, newBitmap is null and the unrotated bitmap is kept.
            // The source is recycled only when a distinct new bitmap came back, so the bitmap
            // returned is never one that was just recycled.
            if (newBitmap != null && newBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Unlike the path overload, there is no existence check; a bad descriptor shows up as a null
     * decode. The same descriptor is read three times: bounds, pixels and EXIF.
     */
    private static Bitmap getCompressBitmap(FileDescriptor orgFD) {
        if (orgFD == null) {
            return null;
        }
        Bitmap bitmap = createCompressBitmap(orgFD);
        Log.e(TAG, "bitmap = " + bitmap);
        if (bitmap == null) {
            Log.e(TAG, "bitmap is null");
            return null;
        }
        //读取图片旋转角度
        int degree = readBitmapDegree(orgFD);
        Log.e(TAG, "degree = " + degree);
        if (degree != 0) {
            Bitmap newBitmap = rotateBitmap(degree, bitmap);
            if (newBitmap != null && newBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }


    private static boolean saveBitmap(Bitmap bitmap, String tarPath, long maxSize) {
        boolean result = false;
        File file = new File(tarPath);
        // Any earlier file at tarPath is deleted and recreated, so the output holds only this
        // encoding.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The stream is closed here and not by the inner saveBitmap, which only writes and
            // flushes.
            result = saveBitmap(bitmap, fos,maxSize);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        return result;
    }


    private static boolean saveBitmap(Bitmap bitmap, OutputStream os, long maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // 质量压缩压缩到指定大小
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality steps 100, 90, … down to 30 at most, so there are at most seven re-encodes and
        // the result can still exceed maxSize. For maxSize 200, a 500 KB encode at 100 retries at
        // 90, 80 and so on. Integer division means 200 KB plus up to 1023 bytes still passes.
        while (baos.toByteArray().length / 1024 > maxSize && options > 30) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // The bytes are already buffered in baos, so the bitmap can be recycled before the write.
        bitmap.recycle();

        try {
            os.write(baos.toByteArray());
            os.flush();
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static boolean saveBitmap(Bitmap bitmap, String tarPath) {
        boolean result = false;
        File file = new File(tarPath);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            result = saveBitmap(bitmap, fos);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static boolean saveBitmap(Bitmap bitmap, OutputStream os) {
        try {
            // No size target here: one encode at quality 60 goes straight to the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            bitmap.recycle();
            os.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
    }


    private static Bitmap createCompressBitmap(String srcPath) {
        if (srcPath == null) {
            return null;
        }
        BitmapFactory.Options uriOpts = new BitmapFactory.Options();
        // The sample size comes from a separate bounds-only decode of the same file, before the
        // pixels are decoded.
        uriOpts.inSampleSize = computeCompressSize(srcPath);
        uriOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, uriOpts);
        return bitmap;
    }

    private static Bitmap createCompressBitmap(FileDescriptor fd) {
        if (fd == null) {
            return null;
        }
        BitmapFactory.Options uriOpts = new BitmapFactory.Options();
        uriOpts.inSampleSize = computeCompressSize(fd);
        uriOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, uriOpts);
        return bitmap;
    }

    private static int readBitmapDegree(FileDescriptor fd) {
        int degree = 0;
        if (fd == null) {
            return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(fd);
            degree = readBitmapDegree(exifInterface);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.toString(), e);
        } catch (Throwable e) {
            Log.e(TAG, e.toString(), e);
        }
        return degree;
    }

    private static int readBitmapDegree(String orgPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(orgPath);
            degree = readBitmapDegree(exifInterface);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return degree;
    }

    private static int readBitmapDegree(ExifInterface exifInterface) throws Exception {
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degree = 0;
        // Only the three pure rotations are mapped. Mirrored or transposed orientations and
        // unknown values give 0, so those images are saved as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        try {
            // 创建新的图片
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }


    private static int computeCompressSize(FileDescriptor fd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels;
        // computeCompressSize(Options) reads only those two fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        return computeCompressSize(options);
    }

    private static int computeCompressSize(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        return computeCompressSize(options);
    }

    private static int computeCompressSize(BitmapFactory.Options options) {
        int width = options.outWidth;
        int height = options.outHeight;
        // Odd sides are rounded up to even, for example 1081 becomes 1082, before the long side
        // and aspect ratio are taken.
        int thumbWidth = width % 2 == 1 ? width + 1 : width;
        int thumbHeight = height % 2 == 1 ? height + 1 : height;

        width = thumbWidth;
        height = thumbHeight;

        int squareSize = Math.max(width, height);
        // scale is the short side over the long side, in (0, 1]. For 1920x1080 it is exactly
        // 0.5625, which goes to the second branch and gives 1920 / 1280 = 1.
        float scale = ((float) Math.min(width, height) / squareSize);

        int inSampleSize = 1;
        // Near-square images up to 16:9 use fixed bands on the long side: below 1664 gives 1,
        // below 4990 gives 2, and 4991 to 10239 gives 4. A long side of exactly 4990 or at least
        // 10240 falls to the division, for example 4990 / 1280 = 3 and 12000 / 1280 = 9.
        if (scale <= 1 && scale > 0.5625) {
            if (squareSize < 1664) {
                inSampleSize = 1;
            } else if (squareSize < 4990) {
                inSampleSize = 2;
            } else if (squareSize > 4990 && squareSize < 10240) {
                inSampleSize = 4;
            } else {
                int v = squareSize / 1280;
                inSampleSize = v == 0 ? 1 : v;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            int v = squareSize / 1280;
            inSampleSize = v == 0 ? 1 : v;
        } else {
            // For ratios of 1:2 or narrower, squareSize / (1280 / scale) equals the short side
            // over 1280. For 6000x2560, scale 0.4267 gives roudSize 3000, so inSampleSize is
            // ceil(2.0) = 2.
            double roudSize = 1280.0 / scale;
            inSampleSize = (int) Math.ceil((double) squareSize / roudSize);
        }
        return inSampleSize;
    }
}
