/*
 * Beacon scope; IBeaconControl checks PRIVATE devices against the last-used domain.
 */
package com.zallevan.officehelper.ibeacon;

public enum IBeaconAuthoryEnum {

	PUBLIC, // 公有(可以认为是全公司公用
	PRIVATE, // 私有(属于该域ibeacon相关应用只在该域有效)
}
