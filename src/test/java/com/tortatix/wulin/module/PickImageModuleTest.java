/*
 * Tests the module that picks images for Unity: choosing from the album with ACTION_GET_CONTENT,
 * cropping through CropImageActivity, camera capture, and sending the saved JPEG's path to Unity.
 * setUp writes an 80x60 red JPEG into the cache directory as the picture a gallery would return.
 * Tests answer the module's started activities with receiveResult on the activity's shadow, idle
 * the main looper, then read the Unity messages. Saved files are checked with the JVM's ImageIO,
 * so format and size come from the bytes on disk.
 */
package com.tortatix.wulin.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.brimemex.wlwzint.R;
import com.brimemex.wlwzint.UnityMessages;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.qcloud.image.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PickImageModuleTest {

    private UnityPlayerActivity activity;
    /**
     * Records the activities started for a result and delivers their results back to the game.
     */
    private ShadowActivity game;
    private PickImageModule module;
    private File photo;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game = shadowOf(activity);
        module = ModuleManager.INSTANCE.pickImageModule;
        // A real 80x60 JPEG, as a gallery would hold it.
        photo = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private IntentForResult albumRequest() {
        // This takes the gallery request off the shadow's queue, so calling it once per pick keeps
        // later reads aligned.
        IntentForResult album = game.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        return album;
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        game.receiveResult(request.intent, resultCode, data);
        // Idling lets the module's posted work finish before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumThenCropSendsTheSquareJpeg() throws IOException {
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The JPEG's bytes are registered behind a documents-provider URI, so the module must read
        // the picture through the content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        // "avatar&200" names the output avatar, saved as avatar.jpg in the files directory, with
        // the limit after the ampersand.
        module.pickImage("avatar&200");
        answer(albumRequest(), Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = game.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop intent runs in its own activity. Confirming finishes it with a result, which is
        // then handed to the game as the answer to the crop request.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_confirm).performClick();
        assertTrue(cropper.isFinishing());

        String path = activity.getFilesDir().getAbsolutePath() + "/avatar.jpg";
        try (UnityMessages messages = new UnityMessages()) {
            answer(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // Only the first captured line is checked; it holds the full path of the saved file.
            assertEquals("Platform OnPickImage " + path, messages.all().get(0));
        }
        // Decoded by the JVM's own JPEG reader, not by a Robolectric shadow.
        ImageReader reader = ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(path))).next();
        assertEquals("JPEG", reader.getFormatName());
        BufferedImage image = ImageIO.read(new File(path));
        // The 80x60 picture comes out 60 by 60, a square as tall as the source.
        assertEquals(60, image.getWidth());
        assertEquals(60, image.getHeight());
    }

    @Test
    public void originalImageIsCompressedAndNotified() throws Exception {
        // The original-image path needs no crop: after the album result the picture is written as
        // org.jpg and reported through OnCallbackFromPlatform.
        module.pickOrgImage("org", 100);
        try (UnityMessages messages = new UnityMessages()) {
            answer(albumRequest(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            String written = activity.getFilesDir().getAbsolutePath() + "/org.jpg";
            // The message is a method word followed by a JSON object. _PARAMS_ holds JSON as a
            // string, so it is parsed a second time to reach path.
            JSONObject sent = new JSONObject(messages.all().get(0).substring("Platform OnCallbackFromPlatform ".length()));
            assertEquals("OnPickOrgImage", sent.getString("_NOTIFICATION_NAME_"));
            assertEquals(written, new JSONObject(sent.getString("_PARAMS_")).getString("path"));
            assertNotNull(ImageIO.read(new File(written)));
        }
    }

    @Test
    public void cameraGetsAWritableSharedUriForTheFileToCrop() {
        module.pickImage("shot");
        // Taking the gallery request first leaves the camera request next in the queue.
        albumRequest();
        module.startCapture();
        IntentForResult camera = game.getNextStartedActivityForResult();
        // The camera writes through a content URI, and the write-grant flag lets the camera app
        // use it. Querying that URI shows the file is named after the pick name, here shot.jpg.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (Cursor file = activity.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shot.jpg", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void cancelledPickOrCropSendsNothing() {
        try (UnityMessages messages = new UnityMessages()) {
            module.pickImage("avatar");
            // A cancelled album result starts nothing further.
            answer(albumRequest(), Activity.RESULT_CANCELED, null);
            assertNull(game.getNextStartedActivityForResult());

            module.pickImage("avatar");
            answer(albumRequest(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            IntentForResult crop = game.getNextStartedActivityForResult();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            // Cancelling the crop sets RESULT_CANCELED, and passing that on sends nothing. Both
            // cases run inside one capture so a message from either would show.
            cropper.findViewById(R.id.crop_cancel).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
            answer(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            assertTrue(messages.all().isEmpty());
        }
    }

    @Test
    public void limitIsTheNumberAfterTheAmpersand() {
        // pickImage sets the static limitSize on each call. A name without an ampersand gives 300,
        // and text after it that is not a number throws NumberFormatException.
        module.pickImage("avatar");
        assertEquals(300, PickImageModule.limitSize);
        assertThrows(NumberFormatException.class, () -> module.pickImage("avatar&abc"));
    }
}
