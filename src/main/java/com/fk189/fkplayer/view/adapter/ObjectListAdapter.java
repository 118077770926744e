/*
 * Lists the objects of whichever partition is currently selected in the shared ProgramPartition,
 * one type icon per object. Count and items are read from that partition on every call rather than
 * copied, so after the selection or the object list changes, the owner must call
 * notifyDataSetChanged for rows to match. setSelectedPosition does this. Each row hides its top
 * divider in the first position and shows a mask over the highlighted position.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;

public class ObjectListAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;

    /**
     * Shared with the caller; this adapter keeps no copy of partitions or objects.
     */
    private ProgramPartition programManager;

    /**
     * -1 means no row is highlighted, since no position ever equals it.
     */
    private int selectedPosition = -1;

    public ObjectListAdapter(Context context, ProgramPartition programManager) {
        this.context = context;
        this.programManager = programManager;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Maps an object type code to its 48dp icon and loads a new drawable on each call. Codes
     * without a case, such as 13 or 15, return null, which leaves the row's image empty.
     */
    private Drawable getIconForType(int type) {
        Drawable selectedDrawable = null;

        switch (type) {
            case 1:
                // 视频
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_video_48dp);
                break;
            case 2:
                // 图片
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_picture_48dp);
                break;
            case 3:
                // 动画
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_animation_48dp);
                break;
            case 4:
                // 字幕
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_subtitle_48dp);
                break;
            case 5:
                // 文本
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_text_48dp);
                break;
            case 6:
                // 酷屏
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_cool_48dp);
                break;
            case 7:
                // 钟表
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_clock_48dp);
                break;
            case 8:
                // 日期
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_date_48dp);
                break;
            case 9:
                // 表格
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_table_48dp);
                break;
            case 10:
                // 时间
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_time_48dp);
                break;
            case 11:
                // 温度
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_temperature_48dp);
                break;
            case 12:
                // 湿度
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_humidity_48dp);
                break;
            case 14:
                // 天气
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_weather_48dp);
                break;
            case 16:
                // HDMI
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_hdmi_48dp);
                break;
            case 17:
                // Html文件
                selectedDrawable = context.getResources().getDrawable(R.drawable.ic_html_48dp);
                break;
            default:
                break;
        }

        return selectedDrawable;
    }

    /**
     * Redraws the visible rows so the old highlight's mask is cleared and the new one is shown.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no selected partition the list is empty, so the list never asks for an item from a
        // missing partition.
        Partition selectedPartition = programManager.getSelectedPartition();
        if (selectedPartition != null) {
            return selectedPartition.getObjects().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Callers must only pass positions below getCount, which is zero when no partition is
        // selected.
        return programManager.getSelectedPartition().getObjects().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; with hasStableIds false, the list doesn't rely on ids
        // staying the same across changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The object's type, read from its model, picks the icon below.
        FkObject object = (FkObject)getItem(position);

        if (convertView == null) {
            // There is no holder here, so child views are looked up on every bind.
            convertView = inflater.inflate(R.layout.object_item, null);
        }

        View diver = convertView.findViewById(R.id.diver);
        // The divider shows only between rows, so the first row has none. It is set both ways
        // because a recycled view may carry the other state.
        if (position == 0) {
            diver.setVisibility(View.INVISIBLE);
        }
        else {
            diver.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.object);
        imageView.setImageDrawable(getIconForType(object.getModel().getObjectType()));

        View viewMask = convertView.findViewById(R.id.mask);
        // Reset first because a recycled view may be the one that was masked before; it is then
        // shown only where the position equals selectedPosition.
        viewMask.setVisibility(View.INVISIBLE);
        if (position == this.selectedPosition) {
            viewMask.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
