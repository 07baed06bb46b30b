/*
 * Carries an avatar upload request made of a Bitmap photo and a token. HttpRequest's multipart
 * upload writes any Bitmap property as a JPEG file part named after the property.
 */
package com.zallevan.officehelper.protocol.send;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * 上传头像请求
 */
public class UploadPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Bitmap photo;
	private String token;

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
