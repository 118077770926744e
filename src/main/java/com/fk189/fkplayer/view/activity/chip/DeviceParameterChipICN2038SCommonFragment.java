/*
 * Common settings page for the ICN2038S chip, with only the base fragment's behaviour.
 */
package com.fk189.fkplayer.view.activity.chip;

public class DeviceParameterChipICN2038SCommonFragment extends DeviceParameterChipBaseFragment {

}
