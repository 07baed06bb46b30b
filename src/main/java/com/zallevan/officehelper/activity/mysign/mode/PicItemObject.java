/*
 * Public-field image entry. PicItemAdapter reads its id and both paths, and flips isSelected on
 * taps.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PicItemObject implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
