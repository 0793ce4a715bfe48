/*
 * Concrete JsonResult subclass whose type argument is PermissionObj, a nested holder with one
 * permission property of type PermissionInfo, read and written through its getter and setter.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.PermissionInfo;

public class PermissionJsonResult extends JsonResult<PermissionJsonResult.PermissionObj> {

    public static class PermissionObj {
        private PermissionInfo permission;

        public PermissionInfo getPermission() {
            return permission;
        }

        public void setPermission(PermissionInfo permission) {
            this.permission = permission;
        }
    }
}
