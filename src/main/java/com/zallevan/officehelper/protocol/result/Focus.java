/*
 * Holds a single private state value, documented below as 0 or 1.
 */
package com.zallevan.officehelper.protocol.result;

public class Focus {

	/**
	 * 0：无跟进对象 
		1：已跟进
	 * */
	private int state;
	
}
