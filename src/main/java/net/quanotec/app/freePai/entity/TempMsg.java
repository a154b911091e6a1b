/*
 * Read-only data holder of four strings: code, wareName, add and activeNo.
 */
package net.quanotec.app.freePai.entity;

public class TempMsg {
	private String code;
	private String wareName;
	private String add;
	private String activeNo;

	public String getCode() {
		return code;
	}

	public String getWareName() {
		return wareName;
	}

	public String getAdd() {
		return add;
	}

	public String getActiveNo() {
		return activeNo;
	}
}
