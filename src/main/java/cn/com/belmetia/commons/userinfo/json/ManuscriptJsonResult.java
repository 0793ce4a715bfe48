/*
 * Concrete JsonResult subclass whose type argument is ManuscriptInfo, adding no members.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.ManuscriptInfo;

public class ManuscriptJsonResult  extends JsonResult<ManuscriptInfo>{

}
