/*
 * Backs the live home RecyclerView with its own copy of the item list and one row layout. setData
 * swaps the whole list and redraws everything; binding hands each position's item to
 * LiveHomeItemViewHolder.bindData.
 */
package com.obravex.scheduled.home

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveHomeItemInfo

class LiveHomeListAdapter(private val layoutInflater: LayoutInflater)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = ArrayList<LiveHomeItemInfo>()

    /**
     * A null list leaves the adapter empty. The elements are copied in, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    fun setData(list: List<LiveHomeItemInfo>?) {
        dataList.clear()
        if (list != null) {
            dataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored, so every row uses one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateViewHolder is the only place holders are created.
        bindItemToHolder(holder as LiveHomeItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): LiveHomeItemViewHolder {
        val contentView = layoutInflater.inflate(R.layout.layout_live_home_item, parent, false)
        return LiveHomeItemViewHolder(contentView)
    }

    fun bindItemToHolder(holder: LiveHomeItemViewHolder, position: Int) {
        val data = dataList[position]
        holder.bindData(data)
    }
}
