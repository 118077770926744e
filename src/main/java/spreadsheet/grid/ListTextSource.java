/*
 * A null items list counts as zero runs; setText stores the text's toString(), turning null into
 * an empty string, and getText returns null until setText is called.
 */
package spreadsheet.grid;

import java.util.List;

public class ListTextSource implements RichTextSource {

	private List items;
	private String text;

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public EffectTask getRun(int i) {
		return (EffectTask) this.items.get(i);
	}

	public void setText(CharSequence text) {
		this.text = text != null ? text.toString() : "";
	}

	@Override
	public CharSequence getText() {
		return this.text;
	}

}
