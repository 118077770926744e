/*
 * Binds ContentModel items into picker grid cells, drawing animated items in a GIFView and the
 * rest as bitmaps, and keeps checkbox state in step with the shared SelectionManager singleton.
 * The constructor and setModels copy each model's selected flag into the manager, then keep the
 * manager's own selected list, so checkbox clicks and redraws read and write one list. Every bound
 * holder is remembered so clear or recycleHolders can release GIF resources. The adapter also
 * registers itself as the grid's scroll listener and redraws when scrolling stops.
 */
package app.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.user.gifView.GIFView;
import com.fk189.fkplayer.view.user.imagePicker.SuperCheckBox;

import java.io.InputStream;
import java.util.ArrayList;

import app.util.BitmapUtils;

/**
 * @Info picker图片选择器网格数据适配器
 */
public class ImagePickerAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Activity activity;
    /**
     * Raw list whose elements are cast to ContentModel on every read.
     */
    private ArrayList models;
    /**
     * Each distinct holder bound so far, kept so its GIF view can be recycled later.
     */
    private ArrayList holders = new ArrayList();
    private SelectionManager selectionManager;
    /**
     * Same list object the manager returns from getSelectedModels, so changes made through either
     * are seen by both.
     */
    private ArrayList selectedModels;
    /**
     * Set by onScrollStateChanged while the grid is moving.
     */
    private boolean scrolling = false;
    private ItemClickListener itemClickListener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Row height in pixels, equal to the computed column width.
     */
    private int itemHeight;
    /**
     * True means single selection through selectOnly; false means multiple selection up to the
     * manager's maximum.
     */
    private boolean selectMode = false;
    /**
     * When set, it takes over checkbox clicks entirely and the built-in selection logic is
     * skipped.
     */
    private CheckListener checkListener;

    /**
     * Releases every holder's GIF and empties holders, selection and models; the views are nulled,
     * so holders must not be bound again afterwards.
     */
    public void clear(){
        for (int i = 0; i < holders.size(); i++) {
            ((ViewHolder) holders.get(i)).gifView.recycle();
            ((ViewHolder) holders.get(i)).gifView = null;
            ((ViewHolder) holders.get(i)).imageView = null;
        }
        holders.clear();
        // Empties the manager's shared list, which clears the selection everywhere, but leaves
        // each model's selected flag as it was.
        selectedModels.clear();
        // Empties whatever list was passed in, including a list the caller still holds.
        models.clear();
    }

    /**
     * Like clear, but keeps the models and the selection, so the data can be shown again with new
     * views.
     */
    public void recycleHolders(){
        for (int i = 0; i < holders.size(); i++) {
            ((ViewHolder) holders.get(i)).gifView.recycle();
            ((ViewHolder) holders.get(i)).gifView = null;
            ((ViewHolder) holders.get(i)).imageView = null;
        }
        holders.clear();
    }

    private class ViewHolder {
        public View itemView;
        public SuperCheckBox checkBox;
        public GIFView gifView;
        public ImageView imageView;
        public View mask;

        /**
         * Looks up the four child views once so recycled rows don't repeat findViewById.
         */
        public ViewHolder(View rootView) {
            itemView = rootView;
            gifView = (GIFView) rootView.findViewById(R.id.iv_thumb);
            imageView = (ImageView)rootView.findViewById(R.id.iv_image);
            mask = rootView.findViewById(R.id.mask);
            checkBox = (SuperCheckBox) rootView.findViewById(R.id.cb_check);
        }
    }

    /**
     * 图片选择器相关数据适配器的构造函数
     * @param activity 承载图片选择器的页面
     * @param models 图片文件的模型数组
     * @param gridView 数据载体GridView
     */
    public ImagePickerAdapter(Activity activity, ArrayList models, GridView gridView){
        this.activity = activity;
        selectionManager = SelectionManager.getInstance();
        if (models == null || models.size() == 0) {
            this.models = new ArrayList();
        } else {
            this.models = models;
            for (int i = 0; i < models.size(); i++) {
                // Rebuilds the manager's selection from each model's own flag, adding flagged
                // models and removing unflagged ones.
                selectionManager.restoreSelection(i, (ContentModel) models.get(i), ((ContentModel) models.get(i)).getSelected());
            }
        }
        itemHeight = ColumnWidthUtil.calculateColumnWidth(this.activity);
        selectedModels = selectionManager.getSelectedModels();
        // Lets onScrollStateChanged redraw the grid once scrolling ends.
        gridView.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public ContentModel getItem(int i) {
        return (ContentModel)models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        //convertView为空的时候先生成一个ViewHolder，并将它放在convertView的tag中，方便后面直接取出来
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_image_picker_adapter_image_list_item,
                    parent,false);
            // Each row gets the fixed itemHeight so cells keep the computed size whatever the
            // layout declares.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置参数
        final ContentModel model = getItem(position);
        // The listener is recreated on every bind because recycled rows must capture the current
        // position and model.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onCheck(v, model, position, holder.checkBox.isChecked());
                } else if (selectMode) {//单选
                    // Clears every other selection first, so notifyDataSetChanged is needed to
                    // redraw the other visible cells unchecked.
                    selectionManager.selectOnly(position, model);
                    holder.mask.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                } else {//多选
                    int maxSelect = selectionManager.getMaxSelection();
                    // The click has already toggled the box, so isChecked is the new state; with
                    // max 9 and 9 selected, checking a tenth is undone here.
                    if (holder.checkBox.isChecked() && selectedModels.size() >= maxSelect) {
                        holder.checkBox.setChecked(false);
                        holder.mask.setVisibility(View.GONE);
                    } else {
                        selectionManager.select(position, model, holder.checkBox.isChecked());
                        holder.mask.setVisibility(holder.checkBox.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // State is always redrawn from selectedModels because a recycled row may still show
        // another item's check and mask.
        if (selectionManager.isSelectable()) {//展示勾选框
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectedModels.contains(model)) {//选择状态
                holder.mask.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.mask.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Non-static items with file type 0 are streamed into the GIF view; every other item is
        // decoded to a bitmap.
        if (!model.getIsStatic() && model.getFileType() == 0) {//gif图片,单独处理
            InputStream is = BitmapUtils.openStream(model.getCover(), activity, model.getType());
            holder.gifView.setGifResource(is);
            holder.imageView.setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_image_label).setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
        } else {//处理非gif图片
            //设置封面图
            Bitmap bitmap = BitmapUtils.loadBitmap(model.getCover(), activity, model.getType());
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_image_label).setVisibility(View.VISIBLE);
            holder.gifView.setVisibility(View.GONE);
        }



        //获取图片点击事件
        holder.gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)itemClickListener.onItemClick(holder.itemView, model , position);
            }
        });

        //预览点击事件
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)itemClickListener.onItemClick(holder.itemView, model , position);
            }
        });

        // Holders are reused across rows, so the contains check keeps each holder listed once.
        if(!holders.contains(holder)){
            holders.add(holder);
        }

        return convertView;
    }

    /**
     * Selections from an earlier list stay in the manager; only entries for these models are added
     * or removed.
     */
    public void setModels(ArrayList models){
        if (models == null || models.size() == 0){
            this.models = new ArrayList();
        }else {
            this.models = models;
            for (int i = 0 ; i < models.size(); i++){
                selectionManager.restoreSelection(i,(ContentModel)models.get(i),((ContentModel)models.get(i)).getSelected());
            }
        }
        // Re-fetched after restoring so the adapter reads the manager's current list.
        selectedModels = selectionManager.getSelectedModels();
        notifyDataSetChanged();
    }

    public void setCheckListener(CheckListener listener){
        this.checkListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setSelectMode(boolean flag) {
        selectMode = flag;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An idle grid is redrawn once so cells refresh after the scroll.
        if (scrollState == SCROLL_STATE_IDLE) {//滚动结束
            scrolling = false;
            notifyDataSetChanged();
        } else {//正在滚动
            scrolling = true;
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Called when a cell's image is tapped, with the row view, its model and position.
     */
    public interface ItemClickListener{
        public void onItemClick(View view, ContentModel model, int position);
    }
    /**
     * Receives the checkbox's new state in place of the built-in selection handling.
     */
    public interface CheckListener{
        public void onCheck(View view, ContentModel model, int position, boolean checked);
    }
}
