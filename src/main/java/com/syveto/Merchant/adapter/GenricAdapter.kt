/*
 * Base RecyclerView adapter over a list of T. Each row gets a plain ViewHolder, and subclasses
 * fill that holder in configure.
 */
package com.syveto.Merchant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class GenricAdapter<T>(var items: ArrayList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list reference without copying it and redraws every row.
     */
    fun update(items: ArrayList<T>) {
        this.items = items
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is inflated as a layout resource, so subclasses must override
        // getItemViewType to return a layout id, because the default type 0 is not a layout.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only ViewHolder.
        configure(items[position], holder as ViewHolder, position)
    }

    abstract fun configure(item: T, holder: ViewHolder, position: Int)
}
