// Stands in for Android-Image-Cropper 2.x's CropImageView (UI library, not served): only the option
// enums the app passes to CropImage.activity(); the stand-in crop screen has no crop view.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON
    }

    public enum RequestSizeOptions {
        NONE, RESIZE_INSIDE, RESIZE_EXACT
    }
}
