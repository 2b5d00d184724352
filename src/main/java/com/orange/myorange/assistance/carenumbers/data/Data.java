package com.orange.myorange.assistance.carenumbers.data;

/**
 * One row of the care numbers list: a block's header (type 0), a number that can be called
 * (type 1) or a block's footer (type 2).
 */
public class Data {

	public String title;
	public String subtitle;
	/** The number to call; null for header and footer rows. */
	public String number;
	public int type;

	public Data(String title, String subtitle, String number, int type) {
		this.title = title;
		this.subtitle = subtitle;
		this.number = number;
		this.type = type;
	}

	@Override
	public String toString() {
		return "type=" + type + " title=" + title + " subtitle=" + subtitle + " number=" + number;
	}
}
