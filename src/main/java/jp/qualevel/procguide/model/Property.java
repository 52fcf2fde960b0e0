package jp.qualevel.procguide.model;

public class Property {

	private Long _id;
	private String _key;
	private String _value;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}
}
