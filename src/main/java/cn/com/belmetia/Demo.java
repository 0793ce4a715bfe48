/*
 * Resolves the user ID behind a token through UserInfoServiceImpl, fetches that user's aggregated
 * info and discards it, then looks the same user up by ID array and prints the result.
 */
package cn.com.belmetia;

import cn.com.belmetia.commons.userinfo.UserInfoService;
import cn.com.belmetia.commons.userinfo.impl.UserInfoServiceImpl;
import cn.com.belmetia.commons.userinfo.json.UserArrayJsonResult;

public class Demo {

	public static void main(String[] args) {
		UserInfoService userInfoService = new UserInfoServiceImpl();
		
		String token = "YOUR_TOKEN";
		String id = userInfoService.getIdByToken(token);
		userInfoService.getUserByUserId(id);
		
		UserArrayJsonResult useryInfoByArrayUserId = userInfoService.getUseryInfoByArrayUserId(token, new String[] {id});
		System.out.println(useryInfoByArrayUserId);
	}

}
