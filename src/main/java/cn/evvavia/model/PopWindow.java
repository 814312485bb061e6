package cn.evvavia.model;

/**
 * An item of a popup menu: its icon and its text, both resource ids.
 */
public class PopWindow {

	private int nimage;

	private int strtext;

	public int getNimage() {
		return nimage;
	}

	public void setNimage(int nimage) {
		this.nimage = nimage;
	}

	public int getStrtext() {
		return strtext;
	}

	public void setStrtext(int strtext) {
		this.strtext = strtext;
	}
}
