/*
 * Matches rows by SKU and compares their contents with BuyItem's own equals.
 */
package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.ui.buy.data.BuyItem

/**
 * One row per product id; a row is redrawn when anything of its product changed.
 */
class BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem.skuDetails.sku == newItem.skuDetails.sku

    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem == newItem

    companion object {
        /**
         * The callback holds no state, so one shared instance can serve every list.
         */
        val instance = BuyItemDiffCallback()
    }
}
