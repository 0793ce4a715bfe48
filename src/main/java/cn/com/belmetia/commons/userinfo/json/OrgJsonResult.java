/*
 * Concrete JsonResult subclass whose type argument is a single OrgInfo, adding no members.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.OrgInfo;

public class OrgJsonResult extends JsonResult<OrgInfo>{}
