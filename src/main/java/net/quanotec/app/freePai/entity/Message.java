/*
 * Data holder for a message: a read-only id plus content and text strings, both of which can be
 * set after decoding.
 */
package net.quanotec.app.freePai.entity;

public class Message {
	private int id;
	private String content;
	private String text;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
