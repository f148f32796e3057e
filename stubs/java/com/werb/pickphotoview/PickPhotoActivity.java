// Stand-in for PickPhotoView (com.werb.pickphotoview, not served here): the picker screen. It
// has no view of its own: it opens the system image picker (ACTION_GET_CONTENT), copies each
// picked image into the app's cache (a file: URI is used as it is) and finishes with RESULT_OK
// and the files' paths in PickPhotoView.INTENT_IMG_LIST_SELECT, or RESULT_CANCELED when nothing
// was picked. Declared in the app's manifest with a translucent theme.
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick up to EXTRA_SIZE images and returns their paths.
 */
public class PickPhotoActivity extends Activity {

    static final String EXTRA_SIZE = "pick_photo_size";
    static final String EXTRA_SHOW_GIF = "pick_photo_show_gif";
    private static final int REQUEST_SYSTEM_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the system picker is already open.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_GIF, true)) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
        }
        if (getIntent().getIntExtra(EXTRA_SIZE, 1) > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int size = getIntent().getIntExtra(EXTRA_SIZE, 1);
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (int i = 0; i < uris.size() && paths.size() < size; i++) {
                String path = toPath(uris.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** Path of a file: URI, or of a cache copy of any other; null when it cannot be read. */
    private String toPath(Uri uri, int index) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = new File(getCacheDir(), "pickphoto");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index + "."
                + (extension == null ? "jpg" : extension));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
