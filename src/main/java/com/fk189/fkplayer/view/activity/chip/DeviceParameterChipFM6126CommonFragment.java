/*
 * Common settings page for the FM6126 chip, with only the base fragment's behaviour.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipFM6126CommonFragment extends DeviceParameterChipBaseFragment {

}
