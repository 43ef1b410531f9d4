package com.app.zorooms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files for pictures taken or cropped in the app, and decoding of pictures at a reduced size.
 */
public class ImageUtils {

    /**
     * Folder under the shared pictures directory that holds the app's pictures.
     */
    private static final String MEDIA_FOLDER = "ZoRooms";

    /**
     * The JPEG file of the given base name in the app's pictures folder, which is created when
     * missing. The file itself is not created.
     *
     * @return null when external storage isn't mounted or the folder can't be made
     */
    public static File getOutputMediaFile(String baseName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, baseName + ".jpg");
    }

    /**
     * Decodes the picture at the uri, scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight where the picture allows, which keeps the bitmap small.
     *
     * @return null when the picture can't be read or decoded
     */
    public static Bitmap decodeBitmapFromStream(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            // First pass: only the picture's size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
