// Stand-in for the lzy image picker library, which no registry serves. Lets the user pick images with the system
// picker (or, with the extra "TAKE", take one photo with the camera app) and returns at most the select limit of
// them as ImageItems under "extra_result_items", with result code 1004.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int PICK = 1, TAKE = 2;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
            return;
        }
        if (getIntent().getBooleanExtra("TAKE", false)) {
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), TAKE);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().isMultiMode());
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && requestCode == TAKE && photoUri != null) {
            items.add(new ImageItem(photoUri));
        } else if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) items.add(new ImageItem(data.getClipData().getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                items.add(new ImageItem(data.getData()));
            }
        } else if (requestCode == TAKE && photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
        // The library's own grid stops selection at this limit; this stub lets the system picker
        // return more and drops the extras from the end.
        int limit = ImagePicker.getInstance().getSelectLimit();
        while (items.size() > limit) items.remove(items.size() - 1);
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // Results come back uncropped even when crop is set, whereas the library crops a
            // single pick in crop mode before returning it.
            setResult(RESULT_CODE_ITEMS, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }
}
