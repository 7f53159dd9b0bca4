/*
 * Shows HomeAlerts rows in a RecyclerView. HomeAlertsDiffCallback decides which rows changed
 * between submitted lists. from inflates each row's binding, and bind fills the two text views and
 * wires the row tap to the shared click listener.
 */
package com.dalnotix.android.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.databinding.HomeAlertsDisplayBinding

class HomeAlertsAdapter(val clickListener: HomeAlertsClickListener):
        ListAdapter<HomeAlerts, HomeAlertsAdapter.HomeAlertsViewHolder>(HomeAlertsDiffCallback()) {
    override fun onBindViewHolder(holder: HomeAlertsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAlertsViewHolder {
        return HomeAlertsViewHolder.from(parent)
    }

    class HomeAlertsViewHolder private constructor(var binding: HomeAlertsDisplayBinding):
            RecyclerView.ViewHolder(binding.root) {

        fun bind(homeAlerts: HomeAlerts, homeAlertsClickListener: HomeAlertsClickListener) {
            val context =  binding.root.context
            // An update takes precedence: when both fields are set, only the update is shown.
            if(homeAlerts.updatesItems != null) {
                val data = homeAlerts.updatesItems.update
                // The update's critical message is built from resources and rendered as HTML, and
                // its date string is shown as is.
                binding.homeNotice.text = FormatHtmlString.fromHtml(data.getCriticalMessage(context.resources))
                binding.homeNoticeTime.text = data.date
            } else if(homeAlerts.noticesItems != null) {
                val data = homeAlerts.noticesItems.notice
                binding.apply {
                    homeNotice.text = data.title
                    // The time comes from the NoticeUpdateItem wrapper, not from the notice
                    // itself.
                    homeNoticeTime.text = homeAlerts.noticesItems.date
                }
            } 
            // The listener is replaced on every bind, so a tap reports the item now bound to this
            // holder, not the item from an earlier position.
            binding.root.setOnClickListener {
                homeAlertsClickListener.onClick(homeAlerts)
            }
        }

        companion object {
            fun from(parent: ViewGroup) : HomeAlertsViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = HomeAlertsDisplayBinding
                        .inflate(layoutInflater,parent,false)
                return HomeAlertsViewHolder(binding)
            }
        }
    }


}
