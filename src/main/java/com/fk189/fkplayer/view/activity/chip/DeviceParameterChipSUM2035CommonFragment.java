/*
 * Common page of the chip editor, with all behaviour from its base fragment.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipSUM2035CommonFragment extends DeviceParameterChipBaseFragment {
}
