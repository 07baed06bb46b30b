/*
 * Response whose data field holds MsgResult entries; the list reference is stored and returned as
 * is, and is null until set.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.MsgResult;
import java.util.List;

/**
 * 单聊消息和组聊消息返回
 */
public class MessageResult extends BaseResult {
	private List<MsgResult> data;

	public List<MsgResult> getData() {
		return data;
	}

	public void setData(List<MsgResult> data) {
		this.data = data;
	}
}
