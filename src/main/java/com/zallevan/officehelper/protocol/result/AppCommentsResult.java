/*
 * Response for a list of comments, nested as data.resObjs. Data and the list both stay null when
 * the JSON lacks them, so callers check each level before iterating.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.AppComment;
import java.util.List;

/**
 * 圈子评论列表返回
 */
public class AppCommentsResult extends BaseResult {
	private AppCommentsData data;

	public AppCommentsData getData() {
		return data;
	}

	public void setData(AppCommentsData data) {
		this.data = data;
	}

	public static class AppCommentsData {
		private List<AppComment> resObjs;

		public List<AppComment> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<AppComment> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
