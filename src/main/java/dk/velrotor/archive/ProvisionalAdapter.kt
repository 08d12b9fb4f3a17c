/*
 * Shows ProvisionalItem entries as a RecyclerView list of cover images, each with a detailed
 * publication-date title, and forwards cover taps to the ProvisionalItemListener. ListAdapter
 * diffs submitted lists with ProvisionalDiffCallbacks, onCreateViewHolder inflates a
 * provisional_item row, and onBindViewHolder sizes the cover from the largest front page, loads it
 * with Glide, then sets the title and click listener. Both views are nullable, so a layout without
 * either id skips that part of binding.
 */
package dk.velrotor.archive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.view.AspectImageView

class ProvisionalAdapter(
    private val callback: ProvisionalItemListener,
) :
    ListAdapter<ProvisionalKt.ProvisionalItem, ProvisionalAdapter.ProvisionalViewHolder>(
        ProvisionalDiffCallbacks.itemCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvisionalViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.provisional_item, parent, false)
        return ProvisionalViewHolder(itemView)
    }

    inner class ProvisionalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * as? yields null instead of throwing when the id is absent or the view has another type.
         */
        val titleView: TextView? = view.findViewById<View>(R.id.provisional_title) as? TextView
        val coverView: AspectImageView? = view.findViewById<View>(R.id.provisional_cover) as? AspectImageView
    }

    override fun onBindViewHolder(holder: ProvisionalViewHolder, position: Int) {
        val item = getItem(position)

        val image = item.largestFrontPage
        // With no largest front page, a recycled view keeps whatever aspect ratio it had before.
        holder.coverView?.let { coverView ->
            image?.let {
                coverView.setAspectRatio(image.width, image.height)
            }
        }

        // Covers dated today or yesterday by DateHelper load at HIGH priority; older ones load at
        // NORMAL.
        val isRecentPublication =
            item.publicationDate == DateHelper.currentDate() || item.publicationDate == DateHelper.previousDate()

        // SIZE_ORIGINAL requests the full-size image rather than one scaled to the view; it is
        // cached per CoverImageCaching.strategy and fades in over 400 ms.
        holder.coverView?.let { coverView ->
            Glide.with(coverView)
                .load(item.coverImageUrl)
                .apply(
                    RequestOptions()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(CoverImageCaching.strategy)
                        .priority(if (isRecentPublication) Priority.HIGH else Priority.NORMAL)
                )
                .transition(
                    DrawableTransitionOptions()
                        .crossFade(400)
                )
                .into(coverView)
        }

        holder.titleView?.text = item.formattedPublicationDateDetailed
        // Only the cover is clickable; with no cover view, the row has no click handler.
        holder.coverView?.setOnClickListener { view -> onItemClicked(item, view) }
    }

    private fun onItemClicked(item: ProvisionalKt.ProvisionalItem, view: View) {
        callback.onProvisionalItemSelected(item)
    }
}
