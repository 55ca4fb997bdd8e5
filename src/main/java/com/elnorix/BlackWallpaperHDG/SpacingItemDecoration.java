/*
 * Converts the dp spacing to pixels once, in the constructor, then gives every cell the same inset
 * on all four sides.
 */
package com.elnorix.BlackWallpaperHDG;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the given number of dp between neighbouring cells, half on each side of a cell. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        // For example, 8 dp at density 2.0 gives 16 px, so each side gets 8 px. Cells at the
        // grid's outer edge also get only this half inset.
        this.halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
