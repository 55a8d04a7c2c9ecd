package com.lorbeno.uluc.enterprise.ui.common.view

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

/**
 * A row of an AbstractBindAdapter: holds the row's binding; T is the row's entry type.
 */
class BindingViewHolder<T : ViewEntry, B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
