/*
 * Text plus EffectTask runs read by index, counted by getCount.
 */
package spreadsheet.grid;

public interface RichTextSource {

	int getCount();

	EffectTask getRun(int i);

	CharSequence getText();

}
