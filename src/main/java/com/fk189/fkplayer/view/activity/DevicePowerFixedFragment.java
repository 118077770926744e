/*
 * Shows one power switch for the device model obtained from DevicePowerActivity and writes the
 * choice to the database. onCreateView loads the switch from deviceModel and attaches a listener
 * that copies each toggle into the model. savePowerSettings then sets select mode to false and
 * stores the model through DeviceDao.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.user.SwitchView;

import app.net.Logger;

import app.database.DatabaseManager;
import app.database.DeviceDao;

public class DevicePowerFixedFragment extends Fragment {

  private DeviceModel deviceModel;
  private SwitchView powerSwitch;

  private DevicePowerActivity activity;
  private View rootView;

  private void bindViews(View view) {
    powerSwitch = view.findViewById(R.id.settings_power_cb);
  }

  private void refreshPowerSwitch() {
    powerSwitch.setChecked(deviceModel.getPowerStatus());
  }

  private SwitchView.CheckedChangeListener powerListener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      deviceModel.setPowerStatus(checked);
    }
  };

  private void registerListeners() {
    powerSwitch.setOnCheckedChangeListener(powerListener);
  }

  /**
   * Reads the switch again instead of relying on the listener. Select mode is set to false here,
   * the opposite of DevicePowerTimerFragment.applyTimerValues.
   */
  public void savePowerSettings() {
    deviceModel.setPowerSelectMode(false);
    deviceModel.setPowerStatus(powerSwitch.isChecked());

    // manager stays null until getInstance returns, so finally closes only a manager that was
    // obtained. Exceptions are logged and not rethrown, so callers get no failure signal.
    DatabaseManager manager = null;
    try {
      manager = DatabaseManager.getInstance();
      manager.open(activity);

      DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
      deviceDao.updateDevice(deviceModel);
    } catch (Exception exp) {
      Logger.logDebug(exp.getStackTrace().toString());
    } finally {
      if (null != manager) {
        manager.close();
      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and reused. On later calls it is detached from its old parent,
    // since an Android view can have only one parent, and the listener is not registered again.
    if (null == rootView) {
      activity = (DevicePowerActivity) getActivity();
      deviceModel = activity.getDeviceModel();

      rootView = inflater.inflate(R.layout.device_power_fixed, container, false);
      bindViews(rootView);
      registerListeners();

      refreshPowerSwitch();
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (null != parent) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }
}
