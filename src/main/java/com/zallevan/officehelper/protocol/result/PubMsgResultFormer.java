/*
 * Same shape as PubMsgResult, except that its data field carries a PubMsgObjFormer.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 新发消息返回(前一版本)
 */
public class PubMsgResultFormer extends BaseResult {
	private PubMsgObjFormer data;

	public PubMsgObjFormer getData() {
		return data;
	}

	public void setData(PubMsgObjFormer data) {
		this.data = data;
	}
}
