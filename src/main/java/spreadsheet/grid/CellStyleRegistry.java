/*
 * List of styles where internName deduplicates by equals and returns the stored name, while
 * addName appends even duplicates; findByName returns the first entry with that name, or null.
 */
package spreadsheet.grid;

import spreadsheet.style.CellStyle2;

import java.util.ArrayList;
import java.util.List;

public class CellStyleRegistry {

	private List entries;

	public CellStyleRegistry() {
		this.entries = new ArrayList();
	}

	public String internName(CellStyle2 cellStyle) {
		for (int i = 0; i < this.entries.size(); ++i) {
			CellStyle2 tmp = (CellStyle2) this.entries.get(i);
			if (tmp.equals(cellStyle)) {
				return tmp.getName();
			}
		}

		this.entries.add(cellStyle);
		return cellStyle.getName();
	}

	public String addName(CellStyle2 cellStyle) {
		this.entries.add(cellStyle);
		return cellStyle.getName();
	}

	public void clear() {
		this.entries.clear();
	}

	public CellStyle2 findByName(String name) {
		for (int i = 0; i < this.entries.size(); ++i) {
			CellStyle2 tmp = (CellStyle2) this.entries.get(i);
			// A null name throws NullPointerException here.
			if (name.equals(tmp.getName())) {
				return tmp;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so changes made by callers affect the registry.
	 */
	public List getEntries() {
		return this.entries;
	}

}
