/*
 * Serializable holder for an update flag, a type string and an update time string; the flag starts
 * false until set, and the fixed serialVersionUID keeps the serialized form's version stable.
 */
package jp.qualevel.procguide.confit.model;

import java.io.Serializable;

public class UpdateStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean _updateFlg = false;
	private String _type;
	private String _updateTime;

	public boolean isUpdateFlg() {
		return _updateFlg;
	}

	public void setUpdateFlg(boolean updateFlg) {
		_updateFlg = updateFlg;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(String updateTime) {
		_updateTime = updateTime;
	}
}
