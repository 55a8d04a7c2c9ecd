/*
 * Callback that receives the node behind a tapped tree row.
 */
package com.lorbeno.uluc.enterprise.view.tree;

public interface TreeItemClickListener
{
    void OnClick(Node item);
}
