/*
 * OptionsPicker shows this text for an entry; any other object gets String.valueOf instead.
 */
package picker;

/**
 * An entry of a wheel picker: the text the picker shows for it.
 */
public interface PickerViewItem {
    String getPickerViewText();
}
