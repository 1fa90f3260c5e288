package com.syveto.Merchant.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The holder GenricAdapter creates and casts to; it adds nothing to RecyclerView.ViewHolder, so
 * child views come from itemView.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
