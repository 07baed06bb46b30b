/*
 * Payload that holds a list of Collect objects in resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.protocol.send.Collect;

import java.util.ArrayList;
import java.util.List;

/**
 * 整合名列表
 */
public class CollectsData {

	/**
	 * The list starts out empty, so getResObjs returns a non-null list until a setter replaces it.
	 */
	private List<Collect> resObjs = new ArrayList<Collect>();

	public List<Collect> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<Collect> resObjs) {
		this.resObjs = resObjs;
	}

}
