/*
 * Concrete JsonResult subclass with a raw Map type argument, so its keys and values are untyped.
 */
package cn.com.belmetia.commons.userinfo.json;

import java.util.Map;

public class MapJsonResult extends JsonResult<Map>{
}
