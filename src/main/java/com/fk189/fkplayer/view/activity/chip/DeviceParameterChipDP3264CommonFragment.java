/*
 * Common settings page for the DP3264 chip, with only the base fragment's behaviour.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipDP3264CommonFragment extends DeviceParameterChipBaseFragment {

}
