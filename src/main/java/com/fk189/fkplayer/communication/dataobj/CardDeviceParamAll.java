/*
 * Bundles the card parameters, module parameters and five tables (gamma, red, green, blue and dot
 * correction) for one device, built from a DeviceModel and written back to one.
 * fromCardDeviceModel fills the bundle in a fixed order and stops at the first part that cannot be
 * built. toCardDeviceModel applies the card parameters, then each table whose use flag is set.
 * Exceptions are swallowed, so failures show only as a false return.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.io.Serializable;

public class CardDeviceParamAll implements Serializable {
    /**
     * Fields share names with their types. In expressions such as this.CardDeviceParam the name
     * means the field, while in a new expression or a declaration it still means the type.
     */
    public CardDeviceParam CardDeviceParam =null;
    public ModuleParam ModuleParam = null;
    public TabDataParam GammaTab = null;
    public TabDataParam RedCorrectTab = null;
    public TabDataParam GreenCorrectTab = null;
    public TabDataParam BlueCorrectTab = null;
    public TabDataParam DotCorrectTab = null;

    /**
     * DeviceId is taken from the Device's own model, while DeviceModel keeps the model passed to
     * fromCardDeviceModel; the two need not be the same object.
     */
    public String DeviceId = "";
    public DeviceModel DeviceModel = null;


    public CardDeviceParamAll(){

    }

    /**
     * Returns null rather than a partly filled object when CardDeviceParam.fromCardDeviceModel
     * reports failure.
     */
    private CardDeviceParam createCardDeviceParam(Device device, DeviceModel deviceModel){
        CardDeviceParam result = null;

        try{
            CardDeviceParam cardDeviceParam = new CardDeviceParam();
            if(cardDeviceParam.fromCardDeviceModel(deviceModel)){
                result = cardDeviceParam;
            }
        }catch (Exception ex) {

        }

        return result;
    }

    /**
     * Loads the module named by the device model's module ID through Device.loadModule. Returns
     * null when no module is found, when the conversion fails, or when anything throws.
     */
    private ModuleParam createModuleParam(Device device, DeviceModel deviceModel){
        ModuleParam result = null;

        try{
            ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
            if(moduleModel == null) return result;

            ModuleParam moduleParam = new ModuleParam();
            if(moduleParam.fromModuleModel(moduleModel)){
                result = moduleParam;
            }
        }catch (Exception ignored) {

        }

        return result;

    }

    /**
     * DeviceId and DeviceModel are assigned first and stay set even if a later step fails. If no
     * module is found, the method returns false before any table is rebuilt, leaving the earlier
     * tables next to a CardDeviceParam that may already have been replaced. Each table is rebuilt
     * from the model's table string.
     */
    public boolean fromCardDeviceModel(Device device, DeviceModel deviceModel){
        boolean result = false;

        try{

            this.DeviceId = device.getDeviceModel().getDeviceID();
            this.DeviceModel = deviceModel;

            CardDeviceParam cardDeviceParam = createCardDeviceParam(device, deviceModel);
            if(cardDeviceParam == null) return result;

            this.CardDeviceParam = cardDeviceParam;

            ModuleParam moduleParam = createModuleParam(device, deviceModel);
            if(moduleParam == null) return result;
            this.ModuleParam = moduleParam;

            this.GammaTab = new TabDataParam();
            this.GammaTab.setTabDataString(deviceModel.getGammaTable());

            this.RedCorrectTab = new TabDataParam();
            this.RedCorrectTab.setTabDataString(deviceModel.getRedCorrectionTable());

            this.GreenCorrectTab  = new TabDataParam();
            this.GreenCorrectTab.setTabDataString(deviceModel.getGreenCorrectionTable());

            this.BlueCorrectTab  = new TabDataParam();
            this.BlueCorrectTab.setTabDataString(deviceModel.getBlueCorrectionTable());

            this.DotCorrectTab  = new TabDataParam();
            this.DotCorrectTab.setTabDataString(deviceModel.getDotCorrectionTable());

            result = true;
        }catch (Exception ignored){

        }

        return result;
    }


    /**
     * Nothing is applied unless CardDeviceParam is present and its own copy succeeds. Each table
     * is then copied only if the table object exists and its use flag on CardDeviceParam is true.
     * A skipped table leaves the model's existing table untouched and does not change the result.
     * ModuleParam is not applied here.
     */
    public boolean toCardDeviceModel(Device device, DeviceModel deviceModel){
        boolean result = false;

        try{

            if(this.CardDeviceParam != null){
                result = this.CardDeviceParam.toCardDeviceModel(deviceModel);
            }

            if(result){
                if(this.GammaTab != null && this.CardDeviceParam.useGammaTab){
                    deviceModel.setGammaTable(this.GammaTab.getTabDataString());
                    result = true;
                }
            }

            if(result){
                if(this.RedCorrectTab != null && this.CardDeviceParam.useRedCorrectionTab){
                    deviceModel.setRedCorrectionTable(this.RedCorrectTab.getTabDataString());
                    result = true;
                }
            }

            if(result){
                if(this.GreenCorrectTab != null && this.CardDeviceParam.useGreenCorrectionTab){
                    deviceModel.setGreenCorrectionTable(this.GreenCorrectTab.getTabDataString());
                    result = true;
                }
            }

            if(result){
                if(this.BlueCorrectTab != null && this.CardDeviceParam.useBlueCorrectionTab){
                    deviceModel.setBlueCorrectionTable(this.BlueCorrectTab.getTabDataString());
                    result = true;
                }
            }

            if(result){
                if(this.DotCorrectTab != null && this.CardDeviceParam.useDotCorrectionTab){
                    deviceModel.setDotCorrectionTable(this.DotCorrectTab.getTabDataString());
                    result = true;
                }
            }

        }catch (Exception ignored){

        }

        return result;
    }

    public TaskModuleModel getTaskModuleModel(Device device){
        return null;
    }

    public TaskParameterModel getTaskParameterModel(){
        return null;
    }

    public TaskSendParameterModel getTaskSendParameterModel(){
        return null;
    }
}
