/*
 * Same store-and-lookup pattern for fonts: internName returns the name of the first equal font or
 * appends the new one, addName appends unchecked, and findByName scans for the first name match.
 */
package spreadsheet.grid;

import spreadsheet.style.FontStyle;

import java.util.ArrayList;
import java.util.List;

public class FontStyleRegistry {

	private List entries;

	public FontStyleRegistry() {
		this.entries = new ArrayList();
	}

	public String internName(FontStyle fontStyle) {
		for (int i = 0; i < this.entries.size(); ++i) {
			FontStyle tmp = (FontStyle) this.entries.get(i);
			// Matching is by equals, so an equal font stored under a different name yields the
			// stored font's name.
			if (tmp.equals(fontStyle)) {
				return tmp.getName();
			}
		}

		this.entries.add(fontStyle);
		return fontStyle.getName();
	}

	public String addName(FontStyle fontStyle) {
		this.entries.add(fontStyle);
		return fontStyle.getName();
	}

	public void clear() {
		this.entries.clear();
	}

	public FontStyle findByName(String name) {
		for (int i = 0; i < this.entries.size(); ++i) {
			FontStyle tmp = (FontStyle) this.entries.get(i);
			if (name.equals(tmp.getName())) {
				return tmp;
			}
		}

		return null;
	}

}
