package com.miravio.ifpomarket.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo with the camera, shows it, and hands it back as JPEG bytes ("byteArray") with
 * its size in KB ("length"). "pic_name" titles the screen; "isColor" false turns the photo grey.
 */
public class CapturedImageViewActivity extends AppCompatActivity {
    private static final int CAPTURE = 1;
    private ImageView preview;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captured_image_view);
        Toolbar app_bar = findViewById(R.id.app_bar);
        app_bar.setTitle(getIntent().getStringExtra("pic_name"));
        setSupportActionBar(app_bar);
        preview = findViewById(R.id.preview);
        Button retake = findViewById(R.id.retake);
        Button use_photo = findViewById(R.id.use_photo);
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        use_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photo == null) {
                    Toast.makeText(CapturedImageViewActivity.this, "Please take a photo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                byte[] bytes = out.toByteArray();
                Intent result = new Intent();
                result.putExtra("byteArray", bytes);
                result.putExtra("length", (long) bytes.length / 1024);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        if (savedInstanceState == null) {
            capture();
        }
    }

    private void capture() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
        } catch (Exception e) {
            Toast.makeText(this, "No camera app found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            photo = (Bitmap) data.getExtras().get("data");
            if (photo != null && !getIntent().getBooleanExtra("isColor", true)) {
                Bitmap grey = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(grey).drawBitmap(photo, 0, 0, paint);
                photo = grey;
            }
            preview.setImageBitmap(photo);
        }
    }
}
