// Stand-in for the lzy image picker library, which no registry serves: only the crop frame shapes this app names
// (this stand-in does not crop).
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style { RECTANGLE, CIRCLE }
}
