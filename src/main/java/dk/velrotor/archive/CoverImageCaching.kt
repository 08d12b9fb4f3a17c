/*
 * Holds one Glide disk cache strategy, ALL, for cover images to share.
 */
package dk.velrotor.archive

import com.bumptech.glide.load.engine.DiskCacheStrategy

object CoverImageCaching {
    // Covers are shown again and again at their original size: keep both the fetched and the decoded image.
    val strategy: DiskCacheStrategy = DiskCacheStrategy.ALL
}
