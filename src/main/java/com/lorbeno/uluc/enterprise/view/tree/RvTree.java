/*
 * Contract for items placed in a tree: a parent id, an own id, and the content shown.
 */
package com.lorbeno.uluc.enterprise.view.tree;

public interface RvTree<ID>
{
    ID getPid();

    ID getNid();

    Object getContent();
}
