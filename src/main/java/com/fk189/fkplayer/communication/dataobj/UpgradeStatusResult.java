/*
 * Holds upgrade outcome fields with public access and no logic; a new instance is unsuccessful and
 * outside maintenance, with port 0, progress 55 and step 1.3.
 */
package com.fk189.fkplayer.communication.dataobj;

import java.io.Serializable;

public class UpgradeStatusResult implements Serializable
{
    public boolean succ = false;                        // 是否成功
    public boolean doingInMaintenance = false;          // 是否在维护模式中
    public int maintenancePort = 0;                     // 维护模式端口
    public float progress = 55;                         // 升级进度
    public float step = 1.3f;                           // 进度步长
}
