/*
 * Carries a user configuration update of one of the four SET_TYPE kinds. setConfigure turns a
 * ConfigureModel into JSON with Gson and stores it in configContent, encrypted through AesCrypto
 * with the class's fixed Key and IV. status records whether that worked, 1 on success and 0
 * otherwise.
 */
package com.fk189.fkplayer.communication.model;

import com.fk189.fkplayer.model.ConfigureModel;
import com.google.gson.Gson;

import app.util.AesCrypto;

/**
 * 用户信息设置
 */
public class TaskConfigUserSetModel extends TaskScheduleModel {

    public static final int SET_TYPE_USER_ID = 1;
    public static final int SET_TYPE_CLOUD = 2;
    public static final int SET_TYPE_DEVICEID = 3;
    public static final int SET_TYPE_CLEAR_USER = 4;

    // 加密算法的key值
    public static final String Key = "<CONFIG_ENCRYPTION_KEY>";
    // 加密算法的IV值
    public static final String IV = "<CONFIG_ENCRYPTION_IV>";

    /**
     * Starts as an empty string rather than null, so it can be read before any setter runs.
     */
    String configContent = "";// 配置内容
    int setType = 0;// 设置的类型
    int status = 0;// 设置是成功还是失败

    public String getConfigContent() {
        return configContent;
    }

    public int getSetType() {
        return setType;
    }

    public int getStatus() {
        return status;
    }

    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }

    /**
     * status is cleared to 0 first, so any exception from Gson or encryption leaves it at 0 and
     * only a completed encryption sets it to 1. configContent is assigned only after encrypt
     * returns, so on failure it keeps its previous value. The exception is printed and swallowed,
     * so callers must check getStatus.
     */
    public void setConfigure(int _setType, ConfigureModel configModel) {
        this.setType = _setType;
        this.status = 0;
        // 把类转换为Json数据
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(configModel);

            // AesCrypto.encrypt is called with the IV first and the Key second, so swapping the
            // arguments would change the output.
            this.configContent = AesCrypto.encrypt(IV, Key, jsonString);
            this.status = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the type alone, without touching configContent or status as setConfigure does.
     */
    public void setSetType(int setType) {
        this.setType = setType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
