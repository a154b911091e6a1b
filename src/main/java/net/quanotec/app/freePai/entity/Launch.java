/*
 * Data holder for a launch entry: an image that can be replaced, and a read-only url.
 */
package net.quanotec.app.freePai.entity;

public class Launch {
	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}
}
