/*
 * Covers two ways a picture reaches the app. CapturedImageViewActivity gets a camera photo and
 * returns it as JPEG bytes with a size. FilePath copies a document picked through a content URI
 * into a file with a path.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.FilePath;

import java.io.File;
import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PictureTest extends AppTestCase {

    @Test
    public void aCameraPhotoComesBackAsJpegBytesWithItsSize() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(app, CapturedImageViewActivity.class).putExtra("pic_name", "Timeline_Photo").putExtra("isColor", false);
        CapturedImageViewActivity camera = Robolectric.buildActivity(CapturedImageViewActivity.class, start).setup().get();
        // With CAMERA granted first, setup is expected to launch the capture intent, which is
        // answered with a 40 by 30 bitmap in the data extra.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, photo);
        camera.findViewById(R.id.use_photo).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        byte[] jpeg = shadowOf(camera).getResultIntent().getByteArrayExtra("byteArray");
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, decoded.getWidth());
        // length is the JPEG size in whole kilobytes by integer division; 3000 bytes, for example,
        // give 2.
        assertEquals(jpeg.length / 1024, shadowOf(camera).getResultIntent().getLongExtra("length", -1));
    }

    @Test
    public void aPickedDocumentIsCopiedToAReadableFile() {
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The URI yields 2048 zero bytes, so the copied file must be exactly that long.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[2048]));
        String path = FilePath.getRealPath(app, picked);
        assertNotNull(path);
        assertEquals(2048, new File(path).length());
        // Only the part after the last slash is searched, so a dot in a directory name does not
        // count.
        assertTrue(path.substring(path.lastIndexOf('/')).contains("."));
    }
}
