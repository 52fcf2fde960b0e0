/*
 * Immutable pair of a user name and a Drawable image, both fixed at construction and exposed
 * through getters.
 */
package jp.qualevel.procguide.confit.model;

import android.graphics.drawable.Drawable;

public class ConfitUserInfo {

	private String _userName;
	private Drawable _image;

	public ConfitUserInfo(String userName, Drawable image) {
		_userName = userName;
		_image = image;
	}

	public String getUserName() {
		return _userName;
	}

	public Drawable getImage() {
		return _image;
	}
}
