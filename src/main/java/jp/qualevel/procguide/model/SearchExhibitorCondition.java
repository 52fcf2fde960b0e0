package jp.qualevel.procguide.model;

import java.io.Serializable;

public class SearchExhibitorCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _booth;
	private String _exhibitorContent;
	private String _zone;
	private String _exhibitionCode;
	private String _sectionCode;

	public String getBooth() {
		return _booth;
	}

	public void setBooth(String booth) {
		_booth = booth;
	}

	public String getExhibitorContent() {
		return _exhibitorContent;
	}

	public void setExhibitorContent(String exhibitorContent) {
		_exhibitorContent = exhibitorContent;
	}

	public String getZone() {
		return _zone;
	}

	public String getExhibitionCode() {
		return _exhibitionCode;
	}

	public String getSectionCode() {
		return _sectionCode;
	}
}
