/*
 * Fixes the JsonResult payload type to AllInfo as a concrete, non-generic subclass.
 */
package cn.com.belmetia.commons.userinfo.json;

import cn.com.belmetia.commons.userinfo.AllInfo;

public class AllInfoJsonResult extends JsonResult<AllInfo> {
    
}
