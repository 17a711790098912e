/*
 * Turns a Bitmap into a Base64 string of its PNG bytes and back, scaling every image to a fixed
 * size before encoding.
 */
package io.drareno.serializers.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import io.drareno.serializers.DrarenoSerializeToString;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class BitmapSerializer extends DrarenoSerializeToString<Bitmap> {

    /**
     * Each image is stretched to exactly 1024 by 768, so its own proportions are not kept.
     */
    private static final int imageWidth = 1024;
    private static final int imageHeight = 768;

    @Override
    public String serialize(Bitmap src, Map metaData) {
        src = scaleImage(src);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 does not change the output.
        src.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] imageByteArray = stream.toByteArray();

        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    @Override
    public Bitmap deserialize(String src, Map metaData) {
        byte[] decodedString = Base64.decode(src, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private Bitmap scaleImage(Bitmap src) {
        return Bitmap.createScaledBitmap(src, imageWidth, imageHeight, true);
    }
}
