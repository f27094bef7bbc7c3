package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.talrivex.magnifier.App;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos for the profile screens: the system camera writes the full photo to a file of ours, the
 * gallery hands back a content Uri; a photo is decoded scaled down to the size it is shown at,
 * and copied unchanged into a file of the app's cache for uploading.
 */
public class PhotoUtils {

    /**
     * Told the file the camera will write to, before the camera starts: the camera's result
     * usually carries no data, so the caller reads the photo from that path.
     */
    public interface LaunchCameraCallback {
        void onMediaCapturePathReady(String mediaCapturePath);
    }

    /**
     * A new empty JPEG file in the app's pictures folder (its files folder when there is no
     * external storage).
     */
    public static File createImageFile() throws IOException {
        Context context = App.getAppContext();
        // getExternalFilesDir returns null when shared storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds random digits, so two photos taken in the same second still get
        // different files. The file exists, empty, from here on.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }

    /**
     * Starts the system camera for the full photo, written to a new file whose path goes to the
     * callback first.
     */
    public static void launchCameraOriginPhoto(Activity activity, int requestCode, LaunchCameraCallback callback) {
        File photoFile;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShortToastMsg("无法保存照片");
            return;
        }
        // The path goes out before the camera starts, so the caller can keep it and read the photo
        // when the result arrives.
        if (callback != null) {
            callback.onMediaCapturePathReady(photoFile.getAbsolutePath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the gallery; the picked image comes back as the result's data Uri.
     */
    public static void launchPictureLibrary(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The small picture a camera returns in the "data" extra when it was given no output file,
     * or null.
     */
    public static Bitmap getThumbnailPhoto(Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        // The instanceof check also covers a missing "data" key, which gives null.
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        return null;
    }

    /**
     * The picked image, scaled down by a power of two while it stays at least width x height
     * (not scaled when a size is 0); null when it cannot be read.
     */
    public static Bitmap getOriginPhotoToDisplay(Context context, Uri uri, int width, int height) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the size into outWidth and outHeight; it returns no
            // bitmap.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                close(in);
            }
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                close(in);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The photo at the path, scaled as in {@link #getOriginPhotoToDisplay(Context, Uri, int, int)};
     * null when there is none.
     */
    public static Bitmap getOriginPhotoToDisplay(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies the picked image into a new upload file; its path, or null when it cannot be read.
     */
    public static String getOriginPhotoToUpload(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // openInputStream may return null; copyToUploadFile then returns null.
            return copyToUploadFile(context, context.getContentResolver().openInputStream(uri));
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the photo at the path into a new upload file; its path, or null when there is none.
     */
    public static String getOriginPhotoToUpload(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return copyToUploadFile(context, new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String copyToUploadFile(Context context, InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // Each call makes a new file in the cache directory. Nothing here deletes it after the
        // upload.
        File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A partly written file is removed so that its path is never returned.
            file.delete();
            throw e;
        } finally {
            // The input stream is always closed here, so callers hand over ownership of it.
            close(in);
            close(out);
        }
        return file.getAbsolutePath();
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // A target size of 0 or below leaves the photo unscaled.
        if (width > 0 && height > 0) {
            // The size doubles while both halved sides still reach the target. For a 4000x3000
            // photo shown at 1000x750, it gives 4 and decodes to 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is ignored.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
