/*
 * Builds the archive's view of a provisional issue from a Catalog, with its publication date
 * reformatted for display.
 */
package com.velrotor.reader.base.model

import java.text.SimpleDateFormat
import java.util.Locale

class ProvisionalKt {
    /**
     * A provisional (pre-release) issue as the archive shows it: its catalog, its cover and the
     * size of its largest front page image.
     */
    data class ProvisionalItem(val catalog: Catalog, val coverImageUrl: String, val largestFrontPage: Image?) {
        /**
         * Read from the catalog on each access rather than stored.
         */
        val publicationDate: String get() = catalog.publicationDate

        /**
         * The catalog date is parsed with the US locale so its digits are fixed, then formatted as
         * a long weekday-day-month-year text in the device locale. A date not in yyyy-MM-dd throws
         * a ParseException.
         */
        val formattedPublicationDateDetailed: String
            get() = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())
                .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(publicationDate)!!)
    }

    data class Image(val width: Int, val height: Int)
}
