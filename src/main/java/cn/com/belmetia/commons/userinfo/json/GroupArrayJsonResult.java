/*
 * Concrete JsonResult subclass whose type argument is an array of GroupInfo.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.GroupInfo;

public class GroupArrayJsonResult extends JsonResult<GroupInfo[]>{}
