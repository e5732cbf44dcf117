/*
 * Shows the given gifts in a four-column grid inside a fixed-height bottom sheet, reports a tapped
 * gift to a caller-supplied listener and then closes the sheet. The constructor picks the sheet
 * height from the item count, and onCreateView builds the grid through initViews. Every row is
 * bound to one shared delegate listener instead of the caller's listener, so the caller's listener
 * can be set or replaced at any time. A tap goes from holder to delegate to caller, and then the
 * sheet dismisses.
 */
package com.alibaba.cloudmeeting.live.common.widget

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.cloudmeeting.live.common.data.GiftData
import com.alibaba.cloudmeeting.live.common.utils.bindLiveGift
import com.alibaba.cloudmeeting.live.R
import com.obravex.baseutil.Platform
import com.obravex.uikit.util.DialogHelper
import com.obravex.uikit.util.UIHelper
import com.alibaba.meeting.detail.activity.skeleton.AMUIFixedHeightBottomSheetFragment
import com.obravex.utils.DimensionHelper
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 打赏礼物，底部框显示
 */
@SuppressLint("ValidFragment")
class GiftSelectFragment(private val giftItems: List<GiftData>) : AMUIFixedHeightBottomSheetFragment() {

    private val giftAdapter by lazy {
        GiftListAdapter()
    }

    /**
     * The adapter is handed this one wrapper, so changing its delegate later takes effect without
     * rebinding rows; with no delegate set, a tap only dismisses the sheet.
     */
    private val delegateListener by lazy {
        DelegateGiftSelectListener(null)
    }

    init {
        // More than four gifts needs a second row in the four-column grid, so the sheet is 284dp
        // tall instead of 180dp, plus the system bar height; for example, 5 gifts give 284dp plus
        // the bar.
        if (giftItems.size > 4) {
            mMaxHeight = UIHelper.dpToPx(Platform.getContext(), 284) + DimensionHelper.getSystemBarHeight(Platform.getContext())
        } else {
            mMaxHeight = UIHelper.dpToPx(Platform.getContext(), 180) + DimensionHelper.getSystemBarHeight(Platform.getContext())
        }
    }

    override fun getSheetTheme(): Int {
        return R.style.AliLive_BottomSheet_Gift
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_live_gift_select, container, false)
        initViews(view)
        return view
    }

    private fun initViews(parent: View) {
        val recyclerView = parent.findViewById<RecyclerView>(R.id.giftList)
        giftAdapter.setData(giftItems)
        giftAdapter.setOnGiftSelectListener(delegateListener)
        recyclerView.layoutManager = GridLayoutManager(parent.context, 4, RecyclerView.VERTICAL, false)
        val verticalPadding = UIHelper.dpToPx(parent.context, 8)
        // Each cell gets 4dp on both sides, so neighbouring cells sit 8dp apart, matching the 8dp
        // below every row.
        val horizontalPadding = verticalPadding / 2
        recyclerView.addItemDecoration(GiftSpaceItemDecoration(horizontalPadding, verticalPadding))
        if (giftItems.size <= 4) {
            //单行 未填充的4个空块+2个padding
            recyclerView.layoutParams.height = UIHelper.dpToPx(parent.context, 96)
        } else {
            // Grid height is fixed at 208dp for more than four gifts; rows beyond what fits scroll
            // inside it.
            recyclerView.layoutParams.height = UIHelper.dpToPx(parent.context, 208)
        }
        recyclerView.adapter = giftAdapter
        parent.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    fun setOnGiftSelectListener(listener: GiftSelectListener?) {
        delegateListener.delegate = listener
    }

    fun safeShow(activity: FragmentActivity, tag: String) {
        DialogHelper.showDialogFragment(activity, this, tag)
    }

    /**
     * Inner so it can dismiss the enclosing fragment; it forwards first and dismisses afterwards,
     * whether or not a delegate is set.
     */
    private inner class DelegateGiftSelectListener(var delegate: GiftSelectListener?) :
        GiftSelectListener {

        override fun onGiftSelected(gift: GiftData) {
            delegate?.onGiftSelected(gift)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Every item gets the same offsets: verticalSpace below and horizontalSpace on left and right,
     * with no top offset.
     */
    class GiftSpaceItemDecoration(
        private val horizontalSpace: Int,
        private val verticalSpace: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = verticalSpace
            outRect.left = horizontalSpace
            outRect.right = horizontalSpace
        }
    }

    private class GiftListAdapter : RecyclerView.Adapter<GiftItemViewHolder>() {

        private val giftItems = ArrayList<GiftData>()

        /**
         * Inflates rows with the context from Platform.getContext(), not with the parent view's
         * context.
         */
        private var layoutInflater = LayoutInflater.from(Platform.getContext())

        private var giftListener: GiftSelectListener? = null

        fun setOnGiftSelectListener(listener: GiftSelectListener?) {
            giftListener = listener
        }

        /**
         * Replaces the adapter's own copy of the list; an empty list leaves zero items, and the
         * whole grid is redrawn.
         */
        fun setData(gifts: List<GiftData>) {
            giftItems.clear()
            if (gifts.isNotEmpty()) {
                giftItems.addAll(gifts)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftItemViewHolder {
            val view = layoutInflater.inflate(R.layout.layout_live_git_list_item, parent, false)
            return GiftItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return giftItems.size
        }

        override fun onBindViewHolder(holder: GiftItemViewHolder, position: Int) {
            holder.setData(giftItems[position], giftListener)
        }

        /**
         * Drops the holder's gift and listener, so a recycled row keeps no reference and ignores
         * taps until it is bound again.
         */
        override fun onViewRecycled(holder: GiftItemViewHolder) {
            super.onViewRecycled(holder)
            holder.releaseData()
        }
    }

    private class GiftItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var giftData: GiftData? = null

        private var giftListener: GiftSelectListener? = null

        /**
         * One click listener per holder reads the fields at tap time, so rebinding only needs to
         * update giftData and giftListener.
         */
        init {
            itemView.setOnClickListener {
                giftData?.let { gift ->
                    giftListener?.onGiftSelected(gift)
                }
            }
        }

        fun releaseData() {
            giftData = null
            giftListener = null
        }

        fun setData(gift: GiftData, listener: GiftSelectListener?) {
            giftData = gift
            giftListener = listener
            bindLiveGift(itemView.findViewById<SimpleDraweeView>(R.id.giftIcon), gift.url)
            itemView.findViewById<TextView>(R.id.giftName).text = gift.text
        }
    }
}
