/*
 * Adds a correction type, a use-correction-table value and the table data itself to
 * TaskScheduleModel, each kept unchanged by plain accessors.
 */
package com.fk189.fkplayer.communication.model;

/*
命令模型
 */
public class TaskCorrectTabModel extends TaskScheduleModel {
    /**
     * These fields have package access, so code in the same package can change them without going
     * through the setters.
     */
    int correctType = 0; // 矫正类型
    int useCorrectTab = 1; // 是否使用矫正表
    String correctTab = ""; // 矫正表数据

    public String getCorrectTab() {
        return correctTab;
    }

    public int getCorrectType() {
        return correctType;
    }

    public int getUseCorrectTab() {
        return useCorrectTab;
    }

    public void setCorrectTab(String correctTab) {
        this.correctTab = correctTab;
    }

    public void setCorrectType(int correctType) {
        this.correctType = correctType;
    }

    public void setUseCorrectTab(int useCorrectTab) {
        this.useCorrectTab = useCorrectTab;
    }
}
