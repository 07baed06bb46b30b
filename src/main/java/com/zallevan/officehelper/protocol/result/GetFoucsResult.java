package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * 关注的人返回：关注我的和我关注的用户id
 */
public class GetFoucsResult extends BaseResult {
	private FocusData data;

	public FocusData getData() {
		return data;
	}

	public void setData(FocusData data) {
		this.data = data;
	}

	/**
	 * Declared static so it can be created without an outer instance, which JSON binding needs.
	 */
	public static class FocusData {
		private List<String> focusMe;
		private List<String> myFocus;

		public List<String> getFocusMe() {
			return focusMe;
		}

		public void setFocusMe(List<String> focusMe) {
			this.focusMe = focusMe;
		}

		public List<String> getMyFocus() {
			return myFocus;
		}

		public void setMyFocus(List<String> myFocus) {
			this.myFocus = myFocus;
		}
	}
}
