/*
 * A plain JavaBean bound from the user centre's JSON, with id, name and the list of member users.
 * Each field stays null until set.
 */
package cn.com.belmetia.commons.userinfo;

import java.util.List;

/**
 * 用户组及其用户
 */
public class GroupInfo {

	private String id;

	private String name;

	/**
	 * The getter is getUserlist, so a JSON mapper binds this to the lower-case key "userlist".
	 */
	private List<UserInfo> userlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<UserInfo> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<UserInfo> userlist) {
		this.userlist = userlist;
	}

}
