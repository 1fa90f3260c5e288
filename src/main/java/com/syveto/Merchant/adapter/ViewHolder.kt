package com.syveto.Merchant.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds nothing to RecyclerView.ViewHolder; child views come from itemView.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
