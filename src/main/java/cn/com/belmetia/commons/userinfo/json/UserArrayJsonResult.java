package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.UserInfo;

/**
 * 返回对象为用户数组
 */
public class UserArrayJsonResult extends JsonResult<UserInfo[]> {

}
