/*
 * Turns a flat list of items, each naming its own id and its parent's, into linked nodes ordered
 * depth-first, and narrows that list to the nodes currently shown. getSortedNode links each child
 * to its first matching parent and expands the shallow levels. filterVisibleNode then walks each
 * node's parent chain, so it needs the nodes getSortedNode linked.
 */
package com.lorbeno.uluc.enterprise.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tree of nodes that TreeAdapter shows from items that name their own and their parent's
 * id.
 */
public final class TreeHelper {

    private TreeHelper() {
    }

    /**
     * The items as nodes, each parent followed by its subtree; nodes above defaultExpandLevel start
     * expanded.
     */
    public static <ID, T extends RvTree<ID>> List<Node<T, ID>> getSortedNode(List<T> items, int defaultExpandLevel) {
        List<Node<T, ID>> nodes = new ArrayList<>();
        for (T item : items) {
            Node<T, ID> node = new Node<>();
            node.setId(item.getNid());
            node.setParentId(item.getPid());
            node.setContent(item.getContent());
            node.setItem(item);
            nodes.add(node);
        }
        // Every node is checked against every other node. Each node takes the first other node
        // whose non-null id equals its parent id; if no node matches, it gets no parent.
        for (Node<T, ID> child : nodes) {
            for (Node<T, ID> parent : nodes) {
                if (child != parent && parent.getId() != null && parent.getId().equals(child.getParentId())) {
                    child.setParent(parent);
                    parent.getChildren().add(child);
                    break;
                }
            }
        }
        List<Node<T, ID>> sorted = new ArrayList<>();
        for (Node<T, ID> node : nodes) {
            if (node.isRoot()) {
                addSubtree(sorted, node, defaultExpandLevel);
            }
        }
        return sorted;
    }

    private static <ID, T> void addSubtree(List<Node<T, ID>> out, Node<T, ID> node, int defaultExpandLevel) {
        out.add(node);
        // With defaultExpandLevel 1, only nodes at level 0 start expanded; with 0, none do.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node<T, ID> child : node.getChildren()) {
            addSubtree(out, child, defaultExpandLevel);
        }
    }

    public static void expand(Node<?, ?> node) {
        node.setExpand(true);
    }

    /**
     * The nodes whose every ancestor is expanded, in order.
     */
    public static <ID, T> List<Node<T, ID>> filterVisibleNode(List<Node<T, ID>> nodes) {
        List<Node<T, ID>> visible = new ArrayList<>();
        for (Node<T, ID> node : nodes) {
            if (node.isRoot() || allAncestorsExpanded(node)) {
                visible.add(node);
            }
        }
        return visible;
    }

    private static boolean allAncestorsExpanded(Node<?, ?> node) {
        // One collapsed ancestor anywhere up the chain hides the node, so collapsing a parent
        // hides its whole subtree.
        for (Node<?, ?> parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (!parent.isExpand()) {
                return false;
            }
        }
        return true;
    }
}
