/*
 * Fills one row of the live-stream home list from a LiveHomeItemInfo and wires its two taps to
 * router intents. bindData sets the status label, cover, title, scheduled time, host and join
 * button, then calls bindClickListeners last. The click lambdas capture the item passed to that
 * bind, so the intents they build use the row's current data. Both click paths get an intent from
 * BundlePlatform's router and start it with the row's context.
 */
package com.obravex.scheduled.home

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.imgcache.ui.RetryableDraweeWrapperView
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveHomeItemInfo
import com.obravex.scheduled.utils.getLocale
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.UIHelper
import com.obravex.utils.setAvatar
import java.text.SimpleDateFormat
import java.util.Date

class LiveHomeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(itemInfo: LiveHomeItemInfo) {

        // The root is set visible on every bind, whatever visibility the recycled view had before.
        itemView.findViewById<ConstraintLayout>(R.id.liveHomeItemRootView).visibility = View.VISIBLE
        // 预约&状态
        itemView.findViewById<TextView>(R.id.liveStatusTv).visibility = View.VISIBLE
        // Only 0 and 2 get their own labels, and every other value falls through to replay. For
        // example, 1 or 3 both show the replay label and background.
        when (itemInfo.liveStatus) {
            0 -> {
                // 直播
                itemView.findViewById<TextView>(R.id.liveStatusTv).text = itemView.context.getString(R.string.live_home_status_live)
                itemView.findViewById<TextView>(R.id.liveStatusTv).background = UIHelper.getDrawable(itemView.context, R.drawable.bg_live_status_live);
            }
            2 -> {
                // 预约
                itemView.findViewById<TextView>(R.id.liveStatusTv).text = itemView.context.getString(R.string.live_home_status_pre)
                itemView.findViewById<TextView>(R.id.liveStatusTv).background = UIHelper.getDrawable(itemView.context, R.drawable.bg_live_status_book);
            }
            else -> {
                // 回放
                itemView.findViewById<TextView>(R.id.liveStatusTv).text = itemView.context.getString(R.string.live_home_status_replay)
                itemView.findViewById<TextView>(R.id.liveStatusTv).background = UIHelper.getDrawable(itemView.context, R.drawable.bg_live_status_playback);
            }
        }
        // 封面 逻辑: a null cover clears the picture a recycled row still shows
        itemView.findViewById<RetryableDraweeWrapperView>(R.id.coverImage)
                .setImageURI(itemInfo.coverImg)
        // 标题逻辑
        itemView.findViewById<TextView>(R.id.liveTitleTv).text = itemInfo.liveName

        // 预约时间
        val locale = getLocale()
        // The time is cleared when getLocale returns null. The pattern comes from a string
        // resource. bookTime is read as epoch milliseconds.
        itemView.findViewById<TextView>(R.id.liveTimeTv).text = locale?.let {
                    // Date(bookTime) is formatted with the locale returned by getLocale, so the
                    // same timestamp can render differently per locale.
                    SimpleDateFormat(itemView.context.getString(R.string.live_home_status_time_format), it).format(Date(itemInfo.bookTime))
        }

        // 主播头像 &名称
        itemView.findViewById<TextView>(R.id.liveNameTv).text = itemInfo.nickName
        // This runs even when nickName is null.
        itemView.findViewById<ImageView>(R.id.liveAvatarImage).setAvatar(itemInfo.nickName)

        // 加入直播按钮
        itemView.findViewById<TextView>(R.id.liveJoinTv).visibility = if (itemInfo.liveStatus == 1) View.INVISIBLE else View.VISIBLE
        // The button is hidden only for status 1; a replay row with status 3 still shows it.
        // Creators see the start-live text and everyone else sees the join text.
        itemView.findViewById<TextView>(R.id.liveJoinTv).text = if (itemInfo.creatorFlag) itemView.context.getString(R.string.live_schedule_success_start)
        else itemView.context.getString(R.string.live_home_join);

        // Listeners are attached after the views are filled, on every bind.
        bindClickListeners(itemInfo)
    }

    private fun bindClickListeners(itemInfo: LiveHomeItemInfo) {
        itemView.findViewById<TextView>(R.id.liveJoinTv).observeClick {
            routeToLive(itemInfo)
        }
        itemView.observeClick {
            // The row click opens the detail route with the UUID and the whole item as extras. If
            // the router returns no intent, the click does nothing.
            BundlePlatform.getBundleContext().getRouterIntent(itemView.context, "live/detail")?.let {
                it.putExtra("liveUUID", itemInfo.liveUUID)
                it.putExtra("detail", itemInfo)
                itemView.context.startActivity(it)
            }

        }
    }

    /**
     * Creators are sent to the anchor route and others to the audience route. Only the UUID is
     * passed, and a null intent is skipped.
     */
    private fun routeToLive(itemInfo: LiveHomeItemInfo) {

        // 主播或观众
        BundlePlatform.getBundleContext()
                .getRouterIntent(itemView.context, if (itemInfo.creatorFlag) "live/anchor" else "live/audience")
                ?.let {
                    it.putExtra("liveUUID", itemInfo.liveUUID)
                    itemView.context.startActivity(it)
                }
    }
}
