// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which is
// JitPack-only and not served here. It really shows the images full screen in a dialog: a
// ViewPager of zoomable pages (PhotoView), swipe left/right to change page, fling up or down (when
// not zoomed) or press back to close. With a transition view the page grows out of it on open and
// shrinks back into it on close, through the library's transition helpers that the app carries
// (com.stfalcon.imageviewer.viewer.view). Only the public builder API the app uses is offered, plus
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.ui.holder.ItemViewHolder;
import app.ui.holder.ViewHolderFactory;
import com.github.chrisbanes.photoview.PhotoView;
import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.listeners.OnImageChangeListener;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.stfalcon.imageviewer.viewer.view.l_2;
import com.stfalcon.imageviewer.viewer.view.m_2;
import com.stfalcon.imageviewer.viewer.view.p;
import extensions.ViewExtensionsKt;
import instadownload.advanceddownloader.com.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import kotlin.Unit;

public class StfalconImageViewer<T> {
    private final Builder<T> builder;
    private final List<T> images;
    private Dialog dialog;
    private ViewPager pager;
    private ImagesAdapter adapter;
    private FrameLayout transitionContainer;
    private ImageView transitionImage;
    private p transitioner;

    protected StfalconImageViewer(Builder<T> builder) {
        this.builder = builder;
        this.images = new ArrayList<>(builder.images);
    }

    public void show() {
        show(true);
    }

    /** Builds the dialog on first show; animate is accepted but pages appear without transition. */
    public void show(boolean animate) {
        if (images.isEmpty()) return;
        if (dialog == null) dialog = createDialog();
        dialog.show();
        if (animate && hasTransitionSource()) openFromTransitionView();
    }

    /**
     * Closes the viewer; the dismiss listener is told once. With a visible transition view the page
     * first shrinks back into it. A close while a transition runs is ignored.
     */
    public void close() {
        if (dialog == null) return;
        if (transitioner != null && transitioner.getD()) return;
        if (transitioner != null && hasTransitionSource()) {
            showTransitionImage();
            transitioner.setE(true);
            transitioner.setD(true);
            TransitionManager.beginDelayedTransition(transitioner.b(), transitioner.a(new l_2(transitioner, () -> {
                dialog.dismiss();
                return Unit.INSTANCE;
            })));
            transitioner.c();
            transitionContainer.requestLayout();
        } else {
            dialog.dismiss();
        }
    }

    private boolean hasTransitionSource() {
        return builder.transitionView != null && ViewExtensionsKt.hasVisibleRect(builder.transitionView);
    }

    /** The shown image, over the pager, in the view the transitions move. */
    private void showTransitionImage() {
        builder.imageLoader.loadImage(transitionImage, images.get(currentPosition()));
        pager.setVisibility(View.INVISIBLE);
        transitionContainer.setVisibility(View.VISIBLE);
    }

    /** Starts at the transition view's place on screen and grows to the full page. */
    private void openFromTransitionView() {
        transitioner = new p(builder.transitionView, transitionImage, transitionContainer);
        showTransitionImage();
        transitioner.setD(true);
        transitioner.c();
        ViewGroup content = transitioner.b();
        content.post(new m_2(content, transitioner, builder.containerPadding, () -> {
            pager.setVisibility(View.VISIBLE);
            transitionContainer.setVisibility(View.GONE);
            return Unit.INSTANCE;
        }));
    }

    public void dismiss() {
        close();
    }

    public int currentPosition() {
        return pager != null ? pager.getCurrentItem() : builder.startPosition;
    }

    public int setCurrentPosition(int position) {
        if (pager != null) pager.setCurrentItem(position, false);
        return currentPosition();
    }

    public void updateImages(List<T> newImages) {
        images.clear();
        images.addAll(newImages);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void updateImages(T[] newImages) {
        updateImages(Arrays.asList(newImages));
    }

    public void updateTransitionImage(ImageView imageView) {
        builder.transitionView = imageView;
        if (transitioner != null) transitioner = new p(imageView, transitionImage, transitionContainer);
    }

    private Dialog createDialog() {
        Context context = builder.context;
        Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setPageMargin(builder.imagesMargin);
        adapter = new ImagesAdapter();
        pager.setAdapter(adapter);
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
        // content holds the pager and the transition image; its margins are the container padding.
        FrameLayout content = new FrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(builder.containerPadding[0], builder.containerPadding[1], builder.containerPadding[2], builder.containerPadding[3]);
        root.addView(content, contentParams);
        content.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        transitionContainer = new FrameLayout(context);
        transitionImage = new ImageView(context);
        transitionContainer.addView(transitionImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        transitionContainer.setVisibility(View.GONE);
        content.addView(transitionContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
            if (builder.hiddenStatusBar) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
            photoView.setZoomable(builder.zoomingAllowed);
            if (builder.swipeToDismissAllowed) {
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
            }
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
        private int backgroundColor = Color.BLACK;
        private View overlayView;
        private int imagesMargin;
        private int[] containerPadding = new int[4];
        private boolean hiddenStatusBar = true;
        private boolean zoomingAllowed = true;
        private boolean swipeToDismissAllowed = true;
        private ImageView transitionView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener dismissListener;
        private ViewHolderFactory viewHolderFactory;

        public Builder(Context context, T[] images, ImageLoader<T> imageLoader) {
            this(context, Arrays.asList(images), imageLoader);
        }

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) { startPosition = position; return this; }

        public Builder<T> withBackgroundColor(int color) { backgroundColor = color; return this; }

        public Builder<T> withBackgroundColorResource(int colorRes) { return withBackgroundColor(ContextCompat.getColor(context, colorRes)); }

        public Builder<T> withOverlayView(View view) { overlayView = view; return this; }

        public Builder<T> withImagesMargin(int marginPixels) { imagesMargin = marginPixels; return this; }

        public Builder<T> withContainerPadding(int padding) { return withContainerPadding(padding, padding, padding, padding); }

        public Builder<T> withContainerPadding(int start, int top, int end, int bottom) {
            containerPadding = new int[]{start, top, end, bottom};
            return this;
        }

        public Builder<T> withHiddenStatusBar(boolean value) { hiddenStatusBar = value; return this; }

        public Builder<T> allowZooming(boolean value) { zoomingAllowed = value; return this; }

        public Builder<T> allowSwipeToDismiss(boolean value) { swipeToDismissAllowed = value; return this; }

        public Builder<T> withTransitionFrom(ImageView imageView) { transitionView = imageView; return this; }

        public Builder<T> withImageChangeListener(OnImageChangeListener listener) { imageChangeListener = listener; return this; }

        public Builder<T> withDismissListener(OnDismissListener listener) { dismissListener = listener; return this; }

        /** Pages are made by factory: each page's zoomable view goes into the holder it returns. */
        public Builder<T> withViewHolderFactory(ViewHolderFactory factory) { viewHolderFactory = factory; return this; }

        public StfalconImageViewer<T> build() { return new StfalconImageViewer<>(this); }

        public StfalconImageViewer<T> show() { return show(true); }

        public StfalconImageViewer<T> show(boolean animate) {
            StfalconImageViewer<T> viewer = build();
            viewer.show(animate);
            return viewer;
        }
    }
}
