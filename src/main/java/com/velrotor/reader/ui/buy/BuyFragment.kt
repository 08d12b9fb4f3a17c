/*
 * Lists the subscription products named in a string array and starts a purchase for the one
 * tapped. The RecyclerView is built in code with an empty adapter. Rows arrive when the
 * asynchronous details query calls back.
 */
package com.velrotor.reader.ui.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
import store.BillingStore

/**
 * The buy tab: the store's details of the app's products (R.array.buy_products), one button each;
 * a tap starts that product's purchase.
 */
class BuyFragment : Fragment(), BuyItemClickCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = BuyAdapter(Application.getAppResources(), this)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(resources.getStringArray(R.array.buy_products).toList())
            .setType(BillingClient.SkuType.SUBS)
            .build()
        // A null details list gives no rows; otherwise each returned SkuDetails becomes one
        // BuyItem, in the order the store returns them.
        BillingStore.getInstance().querySkuDetailsAsync(params) { _, details -> adapter.submitList(details.orEmpty().map(::BuyItem)) }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply a bare adapter names the local val, so this. is needed to set the
            // RecyclerView's property.
            this.adapter = adapter
        }
    }

    override fun onBuyItemSelected(item: BuyItem) {
        BillingStore.getInstance().launchBillingFlow(requireActivity(), item.skuDetails)
    }
}
