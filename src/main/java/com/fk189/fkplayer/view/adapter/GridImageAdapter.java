/*
 * Drives a RecyclerView grid of LocalMedia thumbnails. While the list is below maxSelectable, an
 * extra add tile follows the last item and calls the OnAddClickListener. The adapter keeps a
 * selected position that is mirrored in each item's checked flag and shown as a mask. Clicking a
 * thumbnail moves the selection, and the delete button removes the item and shifts the selection.
 * Both events are reported to the OnItemActionListener. Each thumbnail's path is taken from the
 * cut, compressed or original file. rtsp paths load as a single frame, and other paths load
 * through Glide.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fk189.fkplayer.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils2;
import app.util.FileHelper;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private OnAddClickListener addListener;
    protected OnItemActionListener itemListener;
    /**
     * setMediaList stores the caller's list reference, so deletions made here change that same
     * list.
     */
    private List mediaList = new ArrayList();
    /**
     * Once the list reaches this size, getItemCount drops the add tile.
     */
    private int maxSelectable = 9;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * Both branches of the ternary yield the size, so this is true only at position == size. With
     * 3 items, position 3 is the add tile. With a full list, no position reaches the size.
     */
    private boolean isAddItem(int position) {
        return position == (mediaList.size() == 0 ? 0 : mediaList.size());
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // With max 9, 4 items give 5 rows, the last being the add tile. 9 items give 9 rows and no
        // tile.
        if (mediaList.size() < maxSelectable) {
            return mediaList.size() + 1;
        } else {
            return mediaList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks the add tile and 2 a media item. Both types use the same layout.
        int viewType = 2;
        if (isAddItem(position)) {
            viewType = 1;
        }

        return viewType;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout deleteLayout;
        TextView durationText;
        View mask;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.fiv);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            mask = itemView.findViewById(R.id.mask);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            holder.image.setImageResource(R.drawable.addimg_1x);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addListener comes from the constructor and is called without a null check,
                    // so it must be supplied.
                    addListener.onAddClick();
                }
            });

            // INVISIBLE hides the delete button but keeps its space in the tile.
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The live adapter position is read because the position captured at bind time
                    // can be stale after earlier removals.
                    int dp = holder.getAdapterPosition();
                    if (dp != RecyclerView.NO_POSITION && mediaList.size() > dp) {
                        mediaList.remove(dp);
                        notifyItemRemoved(dp);
                        // Rebinds the items after dp so their captured positions and listeners
                        // shift down.
                        notifyItemRangeChanged(dp, mediaList.size());
                    }

                    // The selection moves back by one when the deleted item was at or before it,
                    // and snaps to 0 while items remain. With selection 2, deleting item 1 or 2
                    // leaves item 1 checked. Deleting the only item leaves -1.
                    if(dp <= selectedPosition) {
                        selectedPosition--;
                    }
                    if(selectedPosition < 0 && mediaList.size() > 0){
                        selectedPosition = 0;
                    }

                    // Only the new selection's checked flag is set here; flags on other items are
                    // left as they were.
                    if(selectedPosition >= 0 && selectedPosition < mediaList.size()) {
                        ((LocalMedia)mediaList.get(selectedPosition)).setChecked(true);
                    }

                    notifyDataSetChanged();

                    if(itemListener != null){
                        // The listener receives the index the item had before removal.
                        itemListener.onItemDelete(dp);
                    }
                }
            });

            // A null item or an empty path returns early. That skips the thumbnail, click and mask
            // setup for this holder.
            LocalMedia media = (LocalMedia) mediaList.get(position);
            if (media == null || TextUtils.isEmpty(media.getPath())) {
                return;
            }
            media.getChooseModel();
            String path = "";
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
                // An uncut, uncompressed item whose path has no file falls back to its original
                // path, and a null original becomes an empty path.
                if(!FileHelper.pathExists(path)){
                    path = media.getOriginalPath();
                    if(path == null){
                        path = "";
                    }
                }
            }

            media.isCompressed();
            long duration = media.getDuration();
            // The duration label is shown only for video mime types, but its icon and text are set
            // on every bind.
            holder.durationText.setVisibility(PictureMimeType.isHasVideo(media.getMimeType())
                    ? View.VISIBLE : View.GONE);

            holder.durationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_video, 0, 0, 0);

            holder.durationText.setText(DateUtils.formatDurationTime(duration));
            if (media.isOriginal()) {
                // An rtsp path gets a single frame from BitmapUtils2, fetched on a worker thread
                // and shown on the UI thread while the holder still shows this position. Other
                // paths load through Glide as a Uri.
                if(path.contains("rtsp://")){
                    final String framePath = path;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap =  BitmapUtils2.getVideoFrame(framePath, context);
                            holder.image.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.getLayoutPosition() == position) {
                                        holder.image.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }).start();
                }else {
                    Glide.with(holder.itemView.getContext())
                            .load(Uri.parse(path))
                            .centerCrop()
                            .placeholder(R.color.color_f6)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.image);
                }
            } else {
                // Non-original items load only when the path exists. A content path goes in as a
                // Uri only if the item is neither cut nor compressed. Otherwise the plain string
                // path is passed.
                if (FileHelper.pathExists(path)) {
                    Glide.with(holder.itemView.getContext())
                            .load(PictureMimeType.isContent(path) && !media.isCut() && !media.isCompressed()
                                    ? Uri.parse(path) : path)
                            .centerCrop()
                            .placeholder(R.color.color_f6)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.image);
                }
            }

            // Uses the bind-time position. It selects that item, clears every other checked flag,
            // redraws, and reports the click with a null view.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    for(int i = 0; i < mediaList.size(); i++){
                        if(i == position) {
                            ((LocalMedia)mediaList.get(i)).setChecked(true);
                        }else{
                            ((LocalMedia)mediaList.get(i)).setChecked(false);
                        }
                        notifyDataSetChanged();
                    }

                    if(itemListener != null){
                        itemListener.onItemClick(position, null);
                    }
                }
            });

            // The mask follows each item's checked flag, so the selected item shows with an
            // overlay.
            if (media.isChecked()) {
                holder.mask.setVisibility(View.VISIBLE);
            } else {
                holder.mask.setVisibility(View.GONE);
            }

            // Set only when an item listener is present. It reports the current adapter position
            // and the clicked view.
            if (itemListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        itemListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the tile the parent's layout
        // params.
        View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public GridImageAdapter(Context context, OnAddClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addListener = listener;
    }

    public void setMediaList(List mediaList) {
        this.mediaList = mediaList;
    }

    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setMaxSelectable(int selectable) {
        this.maxSelectable = selectable;
    }

    /**
     * Changes only the index. Checked flags and the redraw are left to the caller.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnItemActionListener {
        void onItemClick(int position, View v);
        void onItemDelete(int position);
    }
}
