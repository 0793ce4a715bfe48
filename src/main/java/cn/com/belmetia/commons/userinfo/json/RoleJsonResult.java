/*
 * Concrete JsonResult subclass whose type argument is RoleObj, a nested holder that wraps a
 * RoleInfo array in one roleinfo property.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.RoleInfo;

public class RoleJsonResult extends JsonResult<RoleJsonResult.RoleObj> {

    public static class RoleObj {
        private RoleInfo[] roleinfo;

        public RoleInfo[] getRoleinfo() {
            return roleinfo;
        }

        public void setRoleinfo(RoleInfo[] roleinfo) {
            this.roleinfo = roleinfo;
        }
    }
}
