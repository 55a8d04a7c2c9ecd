/*
 * RecyclerView adapter for the grid of picked pictures. onCreateViewHolder inflates the given item
 * layout, and ImageHolder finds or adds the ImageView of each tile. onBindViewHolder then shows
 * either the add icon or the picture, loaded through Glide from a url or a local file. Taps are
 * reported by adapter position to the listener set through setItemClickListener.
 */
package com.lorbeno.uluc.enterprise.moments.nineimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the pictures picked for a post or a product. Entries are local file paths (or urls);
 * the entry "add" is the tile that opens the picker.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ImageHolder> {

    /** The entry that stands for the add tile. */
    public static final String ADD = "add";

    private final Context context;
    private final List<String> images;
    /**
     * Inflated once per tile; only its first ImageView, searched depth-first, is used.
     */
    private final int layoutId;
    private OnItemClickListener itemClickListener;

    public SelectedImageAdapter(Context context, List<String> images, int layoutId) {
        this.context = context;
        this.images = images;
        this.layoutId = layoutId;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        String path = images.get(position);
        if (ADD.equals(path)) {
            // The add icon is centred unscaled, while pictures are cropped, so the scale type is
            // set on both branches: a recycled holder may have shown the other kind.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.mipmap.add);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only http or https text is loaded as a url; any other entry is taken as a local file
            // path.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                Glide.with(context).load(path).centerCrop().into(holder.imageView);
            } else {
                Glide.with(context).load(new File(path)).centerCrop().into(holder.imageView);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, since tiles may
                // move after binding; NO_POSITION means the holder is being removed, and then the
                // tap is dropped.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no tiles instead of failing.
        return images == null ? 0 : images.size();
    }

    /** One tile; uses the first ImageView of the item layout, or adds a square one. */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            ImageView found = findImageView(itemView);
            if (found == null) {
                // When the layout holds no ImageView, a square one is added to the item root at
                // full width.
                found = new SquareImageView(itemView.getContext());
                ((ViewGroup) itemView).addView(found, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            imageView = found;
        }

        /**
         * Returns the view itself if it is an ImageView, else the first match among its children
         * in child order, recursing into nested groups; null when none exists.
         */
        private static ImageView findImageView(View view) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    ImageView child = findImageView(group.getChildAt(i));
                    if (child != null) {
                        return child;
                    }
                }
            }
            return null;
        }
    }

    /** An ImageView as high as it is wide. */
    static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec too, so the height follows the width; an
            // exact 120px width gives a 120px high tile.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
