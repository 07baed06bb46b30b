/*
 * Holds the CustomViewIndex entries under the indexs property, null until setIndexs is called.
 */
package com.zallevan.officehelper.model.customview;

import java.util.List;

public class CustomViewIndexList {
	private List<CustomViewIndex> indexs;

	public List<CustomViewIndex> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<CustomViewIndex> indexs) {
		this.indexs = indexs;
	}

}
