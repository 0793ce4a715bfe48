/*
 * Concrete JsonResult subclass whose type argument is OrgObj, a nested holder that wraps an
 * OrgInfo array in one orginfo property.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.OrgInfo;

public class OrgInfoArrayJsonResult extends JsonResult<OrgInfoArrayJsonResult.OrgObj> {

    public static class OrgObj {
        private OrgInfo[] orginfo;

        public OrgInfo[] getOrginfo() {
            return orginfo;
        }

        public void setOrginfo(OrgInfo[] orginfo) {
            this.orginfo = orginfo;
        }
    }
}
