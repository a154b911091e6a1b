/*
 * Decoded content item whose text is HTML shown by the settings pages.
 */
package net.quanotec.app.freePai.entity;

public class Content {
	private int type;
	private String text;

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
