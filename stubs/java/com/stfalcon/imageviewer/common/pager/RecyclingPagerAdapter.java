// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which is
// JitPack-only and not served here: the base of a viewer page holder, which the app's page holders
// (app.ui.holder.ItemViewHolder) extend. It keeps the page's view and the position it shows.
package com.stfalcon.imageviewer.common.pager;

import android.view.View;

public final class RecyclingPagerAdapter {
    private RecyclingPagerAdapter() {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        public int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
