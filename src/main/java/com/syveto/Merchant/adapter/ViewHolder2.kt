package com.syveto.Merchant.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The holder both adapters create and cast to; it adds no fields.
 */
class ViewHolder2(view: View) : RecyclerView.ViewHolder(view)
