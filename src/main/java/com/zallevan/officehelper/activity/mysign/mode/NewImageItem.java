/*
 * Same fields as PicItemObject plus lastModified, the timestamp used to order images. isSelected
 * starts false.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 相册中的一张图片(带修改时间，用于按时间排序)
 */
public class NewImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public long lastModified;
}
