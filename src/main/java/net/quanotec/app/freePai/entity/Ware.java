/*
 * Data holder for a ware, the item type listed in an Active. Id, name, image, count and praise
 * count can be set; the roll image and the two pairs of purchase and cutout times are read-only
 * strings.
 */
package net.quanotec.app.freePai.entity;

public class Ware {
	private int id;
	private String name;
	private String image;
	private String rollImage;
	private int count;
	/**
	 * praiseCount is a string while count is an int, so any numeric use of praiseCount needs
	 * parsing.
	 */
	private String praiseCount;
	private String text;
	/**
	 * Times come in two numbered pairs, each made of a purchase time and a cutout time, kept as
	 * unparsed text.
	 */
	private String purChaseTimeOne;
	private String cutoutTimeOne;
	private String purChaseTimeTwo;
	private String cutoutTimeTwo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRollImage() {
		return rollImage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPurChaseTimeOne() {
		return purChaseTimeOne;
	}

	public String getCutoutTimeOne() {
		return cutoutTimeOne;
	}

	public String getPurChaseTimeTwo() {
		return purChaseTimeTwo;
	}

	public String getCutoutTimeTwo() {
		return cutoutTimeTwo;
	}
}
