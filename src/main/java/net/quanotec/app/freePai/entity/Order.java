/*
 * Read-only data holder for an order entry: its ware's id, name and image, plus text and a praise
 * count kept as a string.
 */
package net.quanotec.app.freePai.entity;

public class Order {
	private int wareId;
	private String wareName;
	private String wareImage;
	private String text;
	private String praiseCount;

	public int getWareId() {
		return wareId;
	}

	public String getWareName() {
		return wareName;
	}

	public String getWareImage() {
		return wareImage;
	}

	public String getText() {
		return text;
	}

	public String getPraiseCount() {
		return praiseCount;
	}
}
