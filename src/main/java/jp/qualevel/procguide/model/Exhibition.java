/*
 * Holds an exhibition's code and name; the name has a setter but no getter, so it cannot be read
 * back through this class.
 */
package jp.qualevel.procguide.model;

public class Exhibition {

	private String _exhibitionCode;
	private String _exhibitionName;

	public String getExhibitionCode() {
		return _exhibitionCode;
	}

	public void setExhibitionCode(String exhibitionCode) {
		_exhibitionCode = exhibitionCode;
	}

	public void setExhibitionName(String exhibitionName) {
		_exhibitionName = exhibitionName;
	}
}
