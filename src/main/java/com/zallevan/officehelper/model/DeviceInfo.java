/*
 * Holds one workstation device's identity, network location and energy figures as a plain bean
 * that Jackson fills from JSON, skipping unknown keys instead of failing the read. Every field is
 * kept as text, including counts and power figures. Callers therefore parse numbers themselves and
 * compare codes with equals rather than with numeric operators. No method does more than read or
 * write its field.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 工位设备信息及节能统计
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo implements Serializable {

	/**
	 * A fixed serial version lets serialized instances stay readable after compatible changes to
	 * the field list.
	 */
	private static final long serialVersionUID = 2780917358261770511L;

	/**
	 * 设备id
	 */
	private String deviceId;
	/**
	 * 设备类型 10000开关 10001电脑 10002电话 10003电脑
	 */
	private String deviceType;
	/**
	 * 设备状态 "11"开 "1"关
	 */
	private String deviceState;
	/**
	 * 设备名称
	 */
	private String deviceName;
	/**
	 * 电话号码
	 */
	private String phoneNumber;
	/**
	 * 设备ip
	 */
	private String deviceIp;
	/**
	 * 交换机ip
	 */
	private String switchIp;
	/**
	 * 设备mac
	 */
	private String deviceMac;
	/**
	 * 端口号
	 */
	private String portIndex;
	/**
	 * 执行时间
	 */
	private String executionTime;
	/**
	 * 节约碳排放
	 */
	private String savingCorbon;
	/**
	 * 节约电量
	 */
	private String savingPower;
	/**
	 * 总耗电
	 */
	private String deviceSumPower;
	/**
	 * 排名
	 */
	private String ranking;
	/**
	 * 平均功率
	 */
	private String deviceAvgPower;
	/**
	 * 最小功率
	 */
	private String deviceMinPower;
	/**
	 * 最大功率
	 */
	private String deviceMaxPower;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Returns the type code as a string such as "10001", not a number, so comparisons use string
	 * equality.
	 */
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Returns the state code as text, so an on state is matched with a check such as
	 * "11".equals(getDeviceState()). It is null when the key was absent from the JSON.
	 */
	public String getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getSwitchIp() {
		return switchIp;
	}

	public void setSwitchIp(String switchIp) {
		this.switchIp = switchIp;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getPortIndex() {
		return portIndex;
	}

	public void setPortIndex(String portIndex) {
		this.portIndex = portIndex;
	}

	public String getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(String executionTime) {
		this.executionTime = executionTime;
	}

	public String getSavingCorbon() {
		return savingCorbon;
	}

	public void setSavingCorbon(String savingCorbon) {
		this.savingCorbon = savingCorbon;
	}

	/**
	 * Returns the saved power as text; sums or comparisons need it parsed first, and
	 * Double.parseDouble throws on null or non-numeric text.
	 */
	public String getSavingPower() {
		return savingPower;
	}

	public void setSavingPower(String savingPower) {
		this.savingPower = savingPower;
	}

	public String getDeviceSumPower() {
		return deviceSumPower;
	}

	public void setDeviceSumPower(String deviceSumPower) {
		this.deviceSumPower = deviceSumPower;
	}

	/**
	 * Ranking is text too, so sorting it as strings puts "10" before "9"; parse it before ordering
	 * numerically.
	 */
	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getDeviceAvgPower() {
		return deviceAvgPower;
	}

	public void setDeviceAvgPower(String deviceAvgPower) {
		this.deviceAvgPower = deviceAvgPower;
	}

	public String getDeviceMinPower() {
		return deviceMinPower;
	}

	public void setDeviceMinPower(String deviceMinPower) {
		this.deviceMinPower = deviceMinPower;
	}

	public String getDeviceMaxPower() {
		return deviceMaxPower;
	}

	public void setDeviceMaxPower(String deviceMaxPower) {
		this.deviceMaxPower = deviceMaxPower;
	}

}
