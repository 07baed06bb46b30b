/*
 * One image in the photo picker, with paths, a Uri and a selected flag. Custom writeObject and
 * readObject carry the transient Uri across Java serialization as a string. Equality and hashing
 * use imagePath alone.
 */
package com.zallevan.officehelper.model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class WorkMomentPicItem implements Serializable {

	private static final long serialVersionUID = -1852937404410519744L;

	public String imageId;
	/**
	 * 缩略图路径
	 */
	public String thumbnailPath;
	/**
	 * 原图路径
	 */
	public String imagePath;
	/**
	 * 图片的Uri；Uri不可序列化，随Intent传递时以字符串写出再还原
	 */
	public transient Uri imagelUri;
	/**
	 * 是否选中
	 */
	public boolean isSelected = false;

	/**
	 * The default fields are written first and the Uri string after them, or null if there is no
	 * Uri. readObject must read in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(imagelUri == null ? null : imagelUri.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A null string means no Uri was written, so the field is restored as null instead of
		// being parsed.
		String uri = (String) in.readObject();
		imagelUri = uri == null ? null : Uri.parse(uri);
	}

	/**
	 * 同一路径的图片视为同一张（已选列表按路径移除）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkMomentPicItem)) {
			return false;
		}
		WorkMomentPicItem other = (WorkMomentPicItem) o;
		// Two items with a null imagePath compare equal. isSelected and the Uri are ignored, so
		// removing a fresh item with the same path from a list removes the stored one.
		return imagePath == null ? other.imagePath == null : imagePath.equals(other.imagePath);
	}

	@Override
	public int hashCode() {
		// Matches equals: built from imagePath only, and 0 for null.
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
