/*
 * Holds a named group of NewImageItem entries; count starts at 0 and is not derived from
 * imageList.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.util.List;

public class NewImageBucket {
	public int count = 0;
	public String bucketName;
	public List<NewImageItem> imageList;
	public Long lastModified;
	private String mName;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
}
