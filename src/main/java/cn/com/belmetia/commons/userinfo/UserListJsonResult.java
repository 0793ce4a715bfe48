package cn.com.belmetia.commons.userinfo;

import cn.com.belmetia.commons.userinfo.json.JsonResult;

import java.util.List;

/**
 * Payload is an object wrapping the user list under the "user" property.
 */
public class UserListJsonResult extends JsonResult<UserListJsonResult.UserListObj> {

	public static class UserListObj {
		/**
		 * Filled from the "user" key; listUserOrgInfoByUserId returns it as is, null included.
		 */
		private List<UserInfo> user;

		public List<UserInfo> getUser() {
			return user;
		}

		public void setUser(List<UserInfo> user) {
			this.user = user;
		}
	}
}
