/*
 * RecyclerView holder wrapping an inflated item view, without extra fields.
 */
package com.torvitor.compontent

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
