/*
 * Builds the list-diff callback for archive issue items, a new object on every call.
 */
package dk.velrotor.archive

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.base.model.ProvisionalKt

object ProvisionalDiffCallbacks {
    /**
     * One issue per folder; an issue is redrawn when anything of it changed.
     */
    fun itemCallback() = object : DiffUtil.ItemCallback<ProvisionalKt.ProvisionalItem>() {
        // Two items count as the same issue when their catalogs share a folder, so folders must be
        // unique within a list.
        override fun areItemsTheSame(oldItem: ProvisionalKt.ProvisionalItem, newItem: ProvisionalKt.ProvisionalItem) =
            oldItem.catalog.folder == newItem.catalog.folder

        // Contents compare by the items' own equality.
        override fun areContentsTheSame(oldItem: ProvisionalKt.ProvisionalItem, newItem: ProvisionalKt.ProvisionalItem) =
            oldItem == newItem
    }
}
