package de.mirorix.images;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Puts images into image views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Shows the drawable so that it fills the whole view, cropped where it must be. */
    public static void setFullscreenImage(Activity activity, ImageView imageView, int drawableResId) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(drawableResId);
    }
}
