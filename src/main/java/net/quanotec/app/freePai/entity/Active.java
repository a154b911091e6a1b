/*
 * Read-only data holder for an activity decoded from server JSON, holding its list of Ware items
 * and lottery start and end times kept as unparsed strings.
 */
package net.quanotec.app.freePai.entity;

import java.util.List;

public class Active {
	private int id;
	private String name;
	private String image;
	private String rollImage;
	private String text;
	private List<Ware> wares;
	private String lotteryStartTime;
	private String lotteryEndTime;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getRollImage() {
		return rollImage;
	}

	public String getText() {
		return text;
	}

	public List<Ware> getWares() {
		return wares;
	}

	public String getLotteryStartTime() {
		return lotteryStartTime;
	}

	public String getLotteryEndTime() {
		return lotteryEndTime;
	}
}
