/*
 * Base RecyclerView adapter whose single backing list, items, holds ViewEntry objects. Each
 * mutator changes the list and then sends the matching notify call, unless refresh is false; in
 * that case the caller must notify. Stable ids and diffing both rely on ViewEntry.getItemId.
 * Subclasses that override onBindViewHolder must call super to keep the row click listener.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.view.View

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

/**
 * A null hasStableIds is treated as false.
 */
abstract class AbstractAdapter<T : ViewEntry, V : RecyclerView.ViewHolder>(
    hasStableIds: Boolean? = false,
    val onItemActionListener: OnItemActionListener? = null
) :
    RecyclerView.Adapter<V>() {

    /**
     * This list is the only source for getItemCount and getItemId. Code that changes it directly
     * must send its own notify call.
     */
    val items = mutableListOf<T>();

    init {
        setHasStableIds(hasStableIds ?: false)
    }

    open fun update(items: List<T>, diff: Boolean = true) {

        if (diff) {
            // Both lists are copied into snapshots, so the callback still sees the old contents
            // after this.items is cleared below.
            val result = DiffUtil.calculateDiff(
                SimpleDiffCallback(
                    ArrayList(
                        this.items
                    ), ArrayList(items)
                )
            );
            this.items.clear()
            this.items.addAll(items)
            // Updates are sent only after the list swap, so the adapter already reports the new
            // size when RecyclerView applies them.
            result.dispatchUpdatesTo(this);
        } else {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged();
        }

    }

    /**
     * Same as update with diff false, except the full notify can be skipped.
     */
    fun refresh(items: List<T>, refresh: Boolean = true) {
        this.items.clear()
        this.items.addAll(items)
        if (refresh) {
            notifyDataSetChanged()
        }
    }

    fun append(items: List<T>, refresh: Boolean = true) {
        this.items.addAll(items)
        if (refresh) {
            // The start index is the new size minus the number added. For example, 10 items plus 3
            // gives size 13, so the insert is reported at index 10 with count 3.
            notifyItemRangeInserted(this.items.size - items.size, items.size)
        }
    }

    fun replace(position: Int, item: T, refresh: Boolean = true) {
        this.items.set(position, item)
        if (refresh) {
            notifyItemChanged(position)
        }
    }


    /**
     * The position must be in 0..size, or ArrayList.addAll throws IndexOutOfBoundsException.
     */
    fun append(position: Int, items: List<T>, refresh: Boolean = true) {
        this.items.addAll(position, items)
        if (refresh) {
            notifyItemRangeInserted(position, items.size)
        }
    }

    fun remove(position: Int, refresh: Boolean = true) {
        this.items.removeAt(position)
        if (refresh) {
            notifyItemRemoved(position)
        }
    }

    fun remove(item: T, refresh: Boolean = true) {
        // Finds the first element equal by equals(). An item that is not in the list is ignored,
        // with no notify.
        val indexOf = this.items.indexOf(item)
        if (indexOf == -1) {
            return
        }
        this.items.removeAt(indexOf)
        if (refresh) {
            notifyItemRemoved(indexOf)
        }
    }

    /**
     * Binding sets the click listener again each time. The listener receives the holder, so it can
     * find the current position.
     */
    override fun onBindViewHolder(holder: V, position: Int) {
        if (onItemActionListener != null) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemActionListener?.onItemClick(v, holder)
                }
            })
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // RecyclerView uses this when stable ids are on, so each entry's id should be unique.
        return items.get(position).getItemId();
    }

    interface OnItemActionListener {
        fun onItemClick(view: View, viewHolder: RecyclerView.ViewHolder)
    }

    private class SimpleDiffCallback<T : ViewEntry>(
        val olds: List<T>, val news: List<T>
    ) : DiffUtil.Callback() {

        /**
         * Ids decide identity and equals() decides content. An entry with the same id but a
         * changed field is matched, then reported as changed rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return olds.get(oldItemPosition).getItemId() == news.get(newItemPosition).getItemId()
        }

        override fun getOldListSize(): Int = olds.size
        override fun getNewListSize(): Int = news.size
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return olds.get(oldItemPosition) == news.get(newItemPosition)
        }

    }

}
