/*
 * Common settings page for the FM6047 chip, with only the base fragment's behaviour.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipFM6047CommonFragment extends DeviceParameterChipBaseFragment {

}
