package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.UserInfo;

/**
 * Payload is an object wrapping one UserInfo under the "userinfo" property.
 */
public class UserJsonResult extends JsonResult<UserJsonResult.UserObj> {

	public static class UserObj {
		/**
		 * Filled from the "userinfo" key; getUserInfoByUserId returns it as is.
		 */
		private UserInfo userinfo;

		public UserInfo getUserinfo() {
			return userinfo;
		}

		public void setUserinfo(UserInfo userinfo) {
			this.userinfo = userinfo;
		}
	}
}
