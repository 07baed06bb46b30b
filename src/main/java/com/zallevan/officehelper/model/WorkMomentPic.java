/*
 * Groups picture items under a bucket name, with a separately kept count.
 */
package com.zallevan.officehelper.model;

import java.util.ArrayList;

public class WorkMomentPic {
	public int count = 0;
	public String bucketName;
	public ArrayList<WorkMomentPicItem> imageList;
}
