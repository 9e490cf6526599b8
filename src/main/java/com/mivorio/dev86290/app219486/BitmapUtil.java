/*
 * Reads an image URL fully into memory, then decodes it twice: first for its size only, then
 * sampled down so the bitmap stays near 1024 by 1024 instead of full size.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Downloads the image and decodes it scaled down by BitmapSampler to fit 1024 x 1024. Returns
     * null when it cannot be read or decoded.
     */
    static Bitmap loadBitmap(String url) {
        byte[] data;
        // The whole response is buffered because the bytes are decoded twice, and a network stream
        // can be read only once.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills the options' width
        // and height, which the sampler reads.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
