/*
 * One album bucket, with its name, its image count and its image list.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.util.List;

/**
 * 相册：一个图片目录
 */
public class AddPicObject {
	public int count = 0;
	public String bucketName;
	public List<PicItemObject> imageList;
}
