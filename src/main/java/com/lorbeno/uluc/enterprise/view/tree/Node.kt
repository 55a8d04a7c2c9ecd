/*
 * A tree node with an id, a parent id, display content, a typed item and an expanded flag, linked
 * up to one parent and down to a child list; root, leaf and depth come from those links rather
 * than being stored.
 */
package com.lorbeno.uluc.enterprise.view.tree

class Node<T, ID> {
    var id: ID? = null
    var parentId: ID? = null
    var content: Any? = null
    var item: T? = null
    var isExpand = false
    var icon = 0
    /**
     * Typed with star projections, so a node's parent may carry different type arguments than the
     * node itself.
     */
    var parent: Node<*, *>? = null
    var children: MutableList<Node<T, ID>> = ArrayList()

    val isRoot: Boolean
        get() = parent == null

    /**
     * A root has no parent, so it reports false here.
     */
    fun isParentExpand(): Boolean {
        return if (parent != null) {
            parent!!.isExpand
        } else false
    }

    val isLeaf: Boolean
        get() = children.size == 0

    /**
     * Depth is found by walking parent links recursively, e.g. root is 0, its child 1, a
     * grandchild 2.
     */
    val level: Int
        get() = if (parent == null) 0 else parent!!.level + 1

    /**
     * Printing the parent prints that parent's own parent in turn, up to the root; children are
     * not printed.
     */
    override fun toString(): String {
        return "Node{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", content=" + content +
                ", item=" + item +
                ", isExpand=" + isExpand +
                ", icon=" + icon +
                ", parent=" + parent +
                '}'
    }
}
