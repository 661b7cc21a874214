package com.miravio.ifpomarket.customer;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Test helper: Robolectric's legacy ImageDecoder cannot open a file (SDK 35's
 * nCreate(FileDescriptor, long, boolean, Source) has no shadow), so an ImageView given a file
 * uri (the app shows images it downloaded into its files directory that way) decodes it with
 * BitmapFactory, as the device's decoder would.
 */
@Implements(ImageView.class)
public class ShadowFileImageView extends ShadowView {
    @RealObject
    private ImageView real;

    @Implementation
    protected void setImageURI(Uri uri) {
        real.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
    }
}
