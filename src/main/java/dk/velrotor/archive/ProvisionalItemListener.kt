/*
 * Lets the archive grid hand a tapped issue to its host.
 */
package dk.velrotor.archive

import com.velrotor.reader.base.model.ProvisionalKt

interface ProvisionalItemListener {
    fun onProvisionalItemSelected(item: ProvisionalKt.ProvisionalItem)
}
