/*
 * Plain holder for one user's aggregated data: a single UserInfo and PermissionInfo, plus arrays
 * of org, role and group entries. UserInfoServiceImpl returns it as the data of an
 * AllInfoJsonResult. Jackson binds the JSON keys userinfo, orginfo, roleinfo, permission and
 * usergroupinfo through the accessor names, so renaming an accessor changes the key it expects.
 */
package cn.com.belmetia.commons.userinfo;

/**
 * 用户各种信息汇总
 *
 */
public class AllInfo {
	
	private UserInfo userinfo;
	
	private OrgInfo[] orginfo;
	
	private RoleInfo[] roleinfo;
	
	private PermissionInfo permission;
	
	private GroupInfo[] usergroupinfo;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public OrgInfo[] getOrginfo() {
		return orginfo;
	}

	public void setOrginfo(OrgInfo[] orginfo) {
		this.orginfo = orginfo;
	}

	public RoleInfo[] getRoleinfo() {
		return roleinfo;
	}

	public void setRoleinfo(RoleInfo[] roleinfo) {
		this.roleinfo = roleinfo;
	}

	public PermissionInfo getPermission() {
		return permission;
	}

	public void setPermission(PermissionInfo permission) {
		this.permission = permission;
	}

	public GroupInfo[] getUsergroupinfo() {
		return usergroupinfo;
	}

	public void setUsergroupinfo(GroupInfo[] usergroupinfo) {
		this.usergroupinfo = usergroupinfo;
	}

	

}
