/*
 * Callback contract for partition reset, change and refresh notifications.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.control.Partition;

public interface PartitionListener {
    void onReset();
    void onPartitionChanged(Partition partition);
    void onRefresh();
}
