package jp.qualevel.procguide.model;

public class SessionCategory {

	private String _code;
	private String _name;

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
