/*
 * Callback that receives the position of a clicked item.
 */
package com.elnorix.BlackWallpaperHDG;

public interface ItemClickListener {
    void onItemClick(int position);
}
