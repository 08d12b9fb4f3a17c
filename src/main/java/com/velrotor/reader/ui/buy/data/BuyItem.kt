/*
 * Wraps a billing SkuDetails and builds its button label by filling the buy_item_label format with
 * description, then price.
 */
package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

data class BuyItem(val skuDetails: SkuDetails) {
    fun formatLabel(appResources: AppResources): String {
        return String.format(appResources.getString(R.string.buy_item_label), skuDetails.description, skuDetails.price)
    }
}
