/*
 * loadTemplate reads a raw resource into a Bitmap and records it, together with its id, in
 * package-visible statics.
 */
package com.km.registry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a template's image (an R.raw resource) and keeps it, with its id, for CollageLayouter.
 */
public class TemplateImageHelper {

    /**
     * Package-private; these are 0 and null until the first load.
     */
    static int templateId;
    static Bitmap templateImage;

    /**
     * Decodes the raw image of the template resId. The image stays null when the resource is not
     * a decodable picture.
     */
    public static void loadTemplate(Context context, int resId) {
        Bitmap image = null;
        InputStream in = context.getResources().openRawResource(resId);
        try {
            image = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // The id is recorded even when decoding fails, so layouts still resolve and
        // CollageLayouter works without an image.
        templateId = resId;
        templateImage = image;
    }
}
