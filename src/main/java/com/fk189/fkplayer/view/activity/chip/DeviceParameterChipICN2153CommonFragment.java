/*
 * Adds nothing to its base; the activity matches restored pages by this type.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipICN2153CommonFragment extends DeviceParameterChipBaseFragment {

}
