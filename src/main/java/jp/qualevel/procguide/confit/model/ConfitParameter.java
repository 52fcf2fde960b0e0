/*
 * Holds an action name plus key/value parameters kept in insertion order; put returns this so
 * calls chain, and a repeated key keeps its first position but takes the new value.
 */
package jp.qualevel.procguide.confit.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfitParameter {

	private String _action;
	private Map<String, String> _parameters = new LinkedHashMap<String, String>();

	public ConfitParameter() {
	}

	public String getAction() {
		return _action;
	}

	public void setAction(String action) {
		_action = action;
	}

	public ConfitParameter put(String key, String value) {
		_parameters.put(key, value);
		return this;
	}

	public Map<String, String> getParameters() {
		return _parameters;
	}
}
