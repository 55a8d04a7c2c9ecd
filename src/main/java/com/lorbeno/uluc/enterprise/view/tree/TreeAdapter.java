/*
 * Shows a tree of items in a RecyclerView by keeping in mNodes only the rows that are currently
 * visible, in display order, with each expanded node followed by its visible descendants. Tapping
 * a row's arrow expands or collapses it by splicing its descendants into or out of mNodes and
 * sending matching range notifications. Any other tap is passed to the listener. Children can be
 * attached later by row index or id, which rebuilds that node's visible subtree. Rows are bound on
 * the assumption that each node's content is a DepInfo.
 */
package com.lorbeno.uluc.enterprise.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.databinding.CustomBindingAdapter;
import com.lorbeno.uluc.enterprise.ui.org.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter<ID, T extends RvTree<ID>> extends RecyclerView.Adapter<TreeAdapter<ID, T>.TreeViewHolder>
{
    private Context mContext;
    /**
     * Flattened visible rows, whose positions are the adapter positions, so every edit here must
     * be matched by a notify call.
     */
    private final List<Node<T, ID>> mNodes = new ArrayList<>();
    /**
     * Indent per tree level in pixels, so a node at level 2 is padded 60.
     */
    private static final int PADDING = 30;
    private TreeItemClickListener mListener;

    public TreeAdapter(Context context)
    {
        mContext = context;
    }

    public void setListener(TreeItemClickListener listener)
    {
        mListener = listener;
    }

    public TreeAdapter(Context context, List<T> list)
    {
        mContext = context;
        setNodes(list);
    }

    public T getItem(int pos)
    {
        return mNodes.get(pos).getItem();
    }

    /**
     * Searches only the visible rows and returns null if the id is not currently shown.
     */
    public T getItemById(ID id)
    {
        for (Node<T, ID> node : mNodes)
        {
            if (node.getId().equals(id))
                return node.getItem();
        }
        return null;
    }

    /**
     * The first sorted node is expanded before filtering, so the first level under it shows on
     * load.
     */
    public void setNodes(List<T> nodes)
    {
        List<Node<T, ID>> nodeList = TreeHelper.getSortedNode(nodes, 0);
        if (nodeList.size() > 0)
            TreeHelper.expand(nodeList.get(0));
        mNodes.clear();
        mNodes.addAll(TreeHelper.filterVisibleNode(nodeList));
    }

    /**
     * Attaches new children after any existing ones and marks the node expanded.
     */
    public void addChildrenByIndex(int index, List<T> nodes)
    {
        Node<T, ID> node = mNodes.get(index);
        List<Node<T, ID>> list = TreeHelper.getSortedNode(nodes, 0);
        List<Node<T, ID>> children = node.getChildren();
        // If the node is already open, its shown descendants are taken out first so reinserting
        // the full child list does not duplicate them.
        int removed = node.isExpand() ? removeChildNodes(node) : 0;
        node.setExpand(true);
        for (Node<T, ID> child : list)
        {
            child.setParent(node);
            children.add(child);
        }
        int count = addChildNodes(node, index + 1);
        notifyItemChanged(index);
        // Old rows are announced as removed before the rebuilt rows are announced as inserted at
        // the same start position.
        if (removed > 0)
            notifyItemRangeRemoved(index + 1, removed);
        notifyItemRangeInserted(index + 1, count);
    }

    /**
     * Does nothing if the id is not among the visible rows.
     */
    public void addChildrenById(ID id, List<T> nodes)
    {
        int index = findNode(id);
        if (index != -1)
            addChildrenByIndex(index, nodes);
    }

    public int findNode(ID id)
    {
        int size = mNodes.size();
        for (int i = 0; i < size; ++i)
        {
            if (mNodes.get(i).getId().equals(id))
                return i;
        }
        return -1;
    }


    @Override
    public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.org_tree_group, parent, false);
        return new TreeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TreeViewHolder holder, int position)
    {
        holder.setControl(mNodes.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mNodes.size();
    }

    /**
     * Inserts the children depth-first starting at index and returns how many rows were added. For
     * example, at index 5 with child A expanded over A1 and A2 followed by child B: A goes to 5,
     * A1 and A2 go to 6 and 7, and B goes to 8, giving 4.
     */
    private int addChildNodes(Node<T, ID> node, int index)
    {
        int count = 0;
        for (Node<T, ID> child : node.getChildren())
        {
            mNodes.add(count + index, child);
            ++count;
            if (child.isExpand())
                count += addChildNodes(child, index + count);
        }
        return count;
    }

    /**
     * Returns the number of rows removed: the direct children plus the rows of every expanded
     * child, counted recursively.
     */
    private int removeChildNodes(Node<T, ID> node)
    {
        if (node.isLeaf())
            return 0;
        List<Node<T, ID>> children = node.getChildren();
        int count = children.size();
        mNodes.removeAll(children);
        for (Node<T, ID> child : children)
        {
            if (child.isExpand())
                count += removeChildNodes(child);
        }
        return count;
    }

    class TreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView mName;
        private TextView mCount;
        private TextView mGroupName;
        private ImageView mIcon;

        private TreeViewHolder(View itemView)
        {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mCount = itemView.findViewById(R.id.tv_member_count);
            mGroupName = itemView.findViewById(R.id.tv_type);
            mIcon = itemView.findViewById(R.id.iv_arrow);
            mIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
            mGroupName.setOnClickListener(this);
            // The creation time is stored as the tap timestamp so the later cast to long always
            // has a value.
            itemView.setTag(System.currentTimeMillis());
        }

        private void setControl(Node node)
        {
            DepInfo dep = (DepInfo) node.getContent();
            mName.setText(dep.getName());
            mGroupName.setText("");
            mCount.setText(String.format("(%d)", dep.getNumber()));
            // Only the left padding grows with depth, which makes the indent.
            itemView.setPadding(node.getLevel() * PADDING, 3, 3, 3);
            // The root row shows its logo. Other rows show a minus icon when expanded and a plus
            // icon when collapsed.
            if (node.isRoot())
                CustomBindingAdapter.setImage(mIcon, dep.getLogo(), true, R.drawable.avatar);
            else
            {
                if (node.isExpand())
                    mIcon.setImageResource(R.drawable.icon_tree_minus);
                else
                    mIcon.setImageResource(R.drawable.icon_tree_plus);
            }
        }

        @Override
        public void onClick(View v)
        {
            Node<T, ID> item = mNodes.get(getLayoutPosition());
            if (v.getId() == R.id.iv_arrow)
            {
                if (item == null || item.isLeaf())
                    return;
                // ignore repeated taps within 200 ms
                long lastTime = (long) itemView.getTag();
                if (System.currentTimeMillis() - lastTime < 200)
                    return;
                itemView.setTag(System.currentTimeMillis());
                boolean isExpand = item.isExpand();
                // The flag is flipped first so the rebind shows the new icon.
                item.setExpand(!isExpand);
                notifyItemChanged(getLayoutPosition());
                if (!isExpand)
                {
                    int count = addChildNodes(item, getLayoutPosition() + 1);
                    notifyItemRangeInserted(getLayoutPosition() + 1, count);
                } else
                {
                    int count = removeChildNodes(item);
                    notifyItemRangeRemoved(getLayoutPosition() + 1, count);
                }
            } else
                mListener.OnClick(item);
        }
    }
}
