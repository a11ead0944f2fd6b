// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which is
// JitPack-only and not served here. It really shows the images full screen in a dialog: a
// ViewPager of zoomable pages (PhotoView), swipe left/right to change page, fling up or down (when
// not zoomed) or press back to close. Only the public builder API the app uses is offered, plus
// the page-holder factory of the fork the app was built with: a factory (app.ui.holder) wraps each
// page's zoomable view in the app's own holder, whose view may add a player for videos.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.ui.holder.ItemViewHolder;
import app.ui.holder.ViewHolderFactory;
import com.github.chrisbanes.photoview.PhotoView;
import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.listeners.OnImageChangeListener;
import com.stfalcon.imageviewer.loader.ImageLoader;
import instadownload.advanceddownloader.com.R;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class StfalconImageViewer<T> {
    private final Builder<T> builder;
    private final List<T> images;
    private Dialog dialog;
    private ViewPager pager;

    protected StfalconImageViewer(Builder<T> builder) {
        this.builder = builder;
        this.images = new ArrayList<>(builder.images);
    }

    /** Builds the dialog on first show. */
    public void show() {
        if (images.isEmpty()) return;
        if (dialog == null) dialog = createDialog();
        dialog.show();
    }

    /** Closes the viewer; the dismiss listener is told once. */
    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    public int currentPosition() {
        return pager != null ? pager.getCurrentItem() : builder.startPosition;
    }

    private Dialog createDialog() {
        Context context = builder.context;
        Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImagesAdapter());
        // As the library does, the listener is there before the start page is set, so a start page
        // other than the first is reported as selected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(position);
            }
        });
        int start = Math.max(0, Math.min(builder.startPosition, images.size() - 1));
        pager.setCurrentItem(start, false);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            if (builder.overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.overlayView.getParent()).removeView(builder.overlayView);
            }
            root.addView(builder.overlayView);
        }
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        d.setOnDismissListener(dialogInterface -> {
            if (builder.dismissListener != null) builder.dismissListener.onDismiss();
        });
        return d;
    }

    private final class ImagesAdapter extends PagerAdapter {
        private final IdentityHashMap<View, ItemViewHolder> holders = new IdentityHashMap<>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            GestureDetector flings = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    // A mostly vertical fling on an unzoomed page closes the viewer.
                    if (photoView.getScale() <= photoView.getMinimumScale() && Math.abs(vy) > Math.abs(vx) * 2 && Math.abs(vy) > 1500) {
                        close();
                        return true;
                    }
                    return false;
                }
            });
            photoView.setOnTouchListener((v, event) -> {
                flings.onTouchEvent(event);
                return false;
            });
            View page = photoView;
            if (builder.viewHolderFactory != null) {
                // The holder finds the zoomable view by this id inside its own page layout.
                photoView.setId(R.id.container);
                ItemViewHolder holder = builder.viewHolderFactory.create(photoView);
                holder.setListener((ImageLoader<Object>) builder.imageLoader);
                // The pager keeps the position of the page it made; a holder's bind may not.
                holder.setPosition(position);
                holder.bind(position, images.get(position));
                page = holder.getItemView();
                holders.put(page, holder);
            } else {
                builder.imageLoader.loadImage(photoView, images.get(position));
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ItemViewHolder holder = holders.remove(object);
            if (holder != null) holder.onRecycled();
            container.removeView((View) object);
        }
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener dismissListener;
        private ViewHolderFactory viewHolderFactory;

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) { startPosition = position; return this; }

        public Builder<T> withOverlayView(View view) { overlayView = view; return this; }

        public Builder<T> withImageChangeListener(OnImageChangeListener listener) { imageChangeListener = listener; return this; }

        public Builder<T> withDismissListener(OnDismissListener listener) { dismissListener = listener; return this; }

        /** Pages are made by factory: each page's zoomable view goes into the holder it returns. */
        public Builder<T> withViewHolderFactory(ViewHolderFactory factory) { viewHolderFactory = factory; return this; }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.show();
            return viewer;
        }
    }
}
