/*
 * A process-wide singleton that holds the picker's selected ContentModel list, the selection
 * limit, the selectable flag and the change listeners. select and selectOnly update both the list
 * and each model's selected flag, then notify the listeners. restoreSelection only brings the list
 * in line with a model's existing flag and notifies no one. getSelectedModels hands out the live
 * list itself, and release empties that list without replacing it, so callers that hold it keep a
 * valid reference.
 */
package app.imagepicker;

import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Info picker图片选择器单例管理处理类
 */
public class SelectionManager {
    /**
     * 图片选择器选中状态更改的监听接口
     */
    public static interface SelectionListener {
        public void onSelectionChanged(int currSelectPosition, ContentModel currSelectModel, boolean isSelected);
    }

    private static SelectionManager instance = null;

    private SelectionManager() {}
    /**
     * Created on the first addListener call; until then notifyListeners does nothing.
     */
    private List listeners;//选择监听集合
    private List listCache;
    private boolean selectable = true;//是否可以选择
    /**
     * Multi-select limit that the adapter reads through getMaxSelection.
     */
    private int maxSelection = 9;//最大可选图片数
    private int thumbWidth = 280;
    private int thumbHeight = 280;
    private ArrayList selectedModels = new ArrayList();//选择的媒体数据集合
    private int position = 0;

    /**
     * SelectionManager对外暴露的单例获取函数
     * @return 返回具体的实例
     */
    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                // Checks again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    private void notifyListeners(int currSelectPosition, ContentModel currSelectModel, boolean isSelected) {
        if (this.listeners == null) return;
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            SelectionListener listener = (SelectionListener) iterator.next();
            listener.onSelectionChanged(currSelectPosition, currSelectModel, isSelected);
        }
    }

    /**
     * 增加picker监听对象
     * @param listener 监听对象本身
     */
    public void addListener(SelectionListener listener) {
        if (this.listeners == null){
            this.listeners = new ArrayList();
        }
        this.listeners.add(listener);
    }

    /**
     * 外部调用来选择或取消选择媒体文件
     * @param position 媒体文件模型集合中的角标
     * @param model 媒体文件模型对象
     * @param isSelected 媒体文件选择状态
     */
    public void select(int position, ContentModel model, boolean isSelected) {
        if (isSelected) {
            // The contains check, which uses ContentModel equality, keeps a model from being
            // listed twice.
            if (!this.selectedModels.contains(model))
                this.selectedModels.add(model);
            model.setSelected(true);
        } else {
            if (this.selectedModels.contains(model)) this.selectedModels.remove(model);
            model.setSelected(false);
        }
        // Listeners are notified even when the state did not actually change.
        notifyListeners(position, model, isSelected);
    }

    /**
     * 恢复被选择的状态
     * @param position 媒体文件名模型集合中的角标
     * @param model 媒体文件名模型
     * @param isSelected 媒体文件名选择状态
     */
    public void restoreSelection(int position, ContentModel model, boolean isSelected) {
        // Neither sets the model's flag nor notifies, because it only mirrors a flag the model
        // already has.
        if (isSelected) {
            if (!this.selectedModels.contains(model)) this.selectedModels.add(model);
        } else if (this.selectedModels.contains(model)) {
            this.selectedModels.remove(model);
        }
    }

    /**
     * 只选择一个媒体文件时候调用来选择取消选择媒体文件
     * @param position 媒体文件名模型集合中的角标
     * @param model 媒体文件名模型
     */
    public void selectOnly(int position, ContentModel model) {
        // Resets the flags of every previously selected model before this one becomes the only
        // entry.
        clearSelection();
        this.selectedModels.add(model);
        model.setSelected(true);
        notifyListeners(position, model, true);
    }

    /**
     * 释放当前实例持有的对象
     */
    public void release() {
        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
        if (this.listCache != null) {
            this.listCache.clear();
            this.listCache = null;
        }
        // The list is emptied rather than replaced so references held elsewhere stay valid; the
        // models' selected flags are not reset here.
        if (this.selectedModels != null) {
            this.selectedModels.clear();
        }
        this.position = 0;
    }

    /**
     * 清空当前选中的媒体文件
     */
    public void clearSelection() {
        if (this.selectedModels != null) {
            // Flags are cleared before the list is emptied, since afterwards the previously
            // selected models can no longer be reached.
            for (int i = 0; i < this.selectedModels.size(); i++) {
                ((ContentModel) this.selectedModels.get(i)).setSelected(false);
            }
            this.selectedModels.clear();
        }
    }

    public void removeListener(SelectionListener listener) {
        if (this.listeners == null) return;
        this.listeners.remove(listener);
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public int getSelectedCount() {
        // Null-safe even though the field is initialised at construction and never set to null in
        // the code shown.
        return this.selectedModels == null ? 0 : this.selectedModels.size();
    }

    public int getMaxSelection() {
        return this.maxSelection;
    }

    public ArrayList getSelectedModels() {
        return this.selectedModels;
    }


}
