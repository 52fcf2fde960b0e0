/*
 * Holds one note: an id, an int target, the code of the thing it targets, and its text, with no
 * logic.
 */
package jp.qualevel.procguide.model;

public class Note {

	/**
	 * getId returns null until setId is called, and setId takes only a primitive, so the id cannot
	 * be set back to null.
	 */
	private Long _id;
	private int _target;
	private String _targetCode;
	private String _detail;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public int getTarget() {
		return _target;
	}

	public void setTarget(int target) {
		_target = target;
	}

	public String getTargetCode() {
		return _targetCode;
	}

	public void setTargetCode(String targetCode) {
		_targetCode = targetCode;
	}

	public String getDetail() {
		return _detail;
	}

	public void setDetail(String detail) {
		_detail = detail;
	}
}
