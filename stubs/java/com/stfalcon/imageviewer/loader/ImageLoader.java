// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which is
// JitPack-only and not served here. The app's loader puts image T into the page's ImageView.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
