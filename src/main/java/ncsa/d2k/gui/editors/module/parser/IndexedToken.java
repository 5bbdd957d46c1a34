package ncsa.d2k.gui.editors.module.parser;

import antlr.CommonToken;

/**
 * A token that knows its place in the list of tokens of its file.
 */
public class IndexedToken extends CommonToken {
	private int index;

	public IndexedToken() {
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
