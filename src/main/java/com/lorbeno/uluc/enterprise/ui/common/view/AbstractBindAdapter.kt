/*
 * Specializes AbstractAdapter for data binding. Subclasses create a binding per view type in
 * createBinding, and BindingViewHolder wraps it. Binding a row runs the base click-listener setup
 * and then onBind with the item at that position.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.ViewDataBinding

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

abstract class AbstractBindAdapter<T : ViewEntry, B : ViewDataBinding>(
    hasStableIds: Boolean? = false,
    onItemActionListener: AbstractAdapter.OnItemActionListener? = null
) :
    AbstractAdapter<T, BindingViewHolder<T, B>>(hasStableIds, onItemActionListener) {

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): B
    abstract fun onBind(item: T, binding: B)

    /**
     * viewType is passed through, so createBinding can return a different layout for each type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T, B> {
        val inflater = LayoutInflater.from(parent.context)
        val binding = createBinding(inflater, parent, viewType)
        return BindingViewHolder(binding);
    }

    override fun onBindViewHolder(holder: BindingViewHolder<T, B>, position: Int) {
        // The super call attaches the click listener before subclass binding runs.
        super.onBindViewHolder(holder, position)
        onBind(this@AbstractBindAdapter.items.get(position), holder.binding);
    }


}
