/*
 * Shows purchasable BuyItem entries as a RecyclerView list of buttons, each labelled from its
 * SkuDetails, and forwards taps to the BuyItemClickCallback. ListAdapter diffs submitted lists
 * with BuyItemDiffCallback, onCreateViewHolder inflates a row, and onBindViewHolder sets the click
 * handler and text for the item at that position.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

class BuyAdapter(private val appResources: AppResources, private val callback: BuyItemClickCallback) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(
    BuyItemDiffCallback.instance) {

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val item = getItem(position)
        // The listener is replaced on every bind, so a recycled button reports the item now at
        // this position, not the one it showed before.
        holder.button.setOnClickListener { view -> onBuyItemClicked(item, view) }
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.buy_item_view, parent, false)
        return BuyViewHolder(appResources, itemView)
    }

    private fun onBuyItemClicked(item: BuyItem, view:View) {
        callback.onBuyItemSelected(item)
    }

    class BuyViewHolder(private val appResources: AppResources, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.buy_item)

        fun bind(element: BuyItem) {
            button.text = element.formatLabel(appResources)
        }
    }
}
