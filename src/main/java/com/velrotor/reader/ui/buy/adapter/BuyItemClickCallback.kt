/*
 * Lets the buy list hand a tapped product to its host.
 */
package com.velrotor.reader.ui.buy.adapter

import com.velrotor.reader.ui.buy.data.BuyItem

interface BuyItemClickCallback {
    fun onBuyItemSelected(item: BuyItem)
}
