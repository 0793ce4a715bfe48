package cn.com.belmetia.commons.userinfo;

import cn.com.belmetia.commons.userinfo.json.UserArrayJsonResult;

import java.util.List;

/**
 * Lookup of users, organizations, roles, permissions and drafts; methods taking a token act on
 * behalf of the logged-in user.
 */
public interface UserInfoService {

	/**
	 * Returns the full aggregate; the single-aspect methods below each return one part of it.
	 */
	AllInfo getUserByUserId(String userId);

	/**
	 * 根据机构ID获取机构的详细信息
	 * @param id 机构ID
	 * @return 机构的详细信息
	 */
	OrgInfo getOrganizationById(String token, String id);
	
	/**
	 * 查询Token对应的当前登录用户ID
	 * @param token token
	 * @return 当前的用户ID
	 */
	String getIdByToken(String token);

	UserInfo getUserInfoByUserId(String userId);

	/**
	 * @Title: getUserRoleInfoByUserId
	 * @Description: 根据userId获取用户角色
	 * @param userId
	 * @return RoleInfo[]
	 */
	RoleInfo[] getUserRoleInfoByUserId(String userId);

	/**
	 * @Title: getUserOrgInfoByUserId
	 * @Description: 根据userId获取用户组织
	 * @param userId
	 * @return OrgInfo[]
	 */
	OrgInfo[] getUserOrgInfoByUserId(String userId);

	/**
	 * @Title: getFirstUserOrgInfoByUserId
	 * @Description: 根据userId获取用户第一个组织
	 * @param userId
	 * @return OrgInfo
	 */
	OrgInfo getFirstUserOrgInfoByUserId(String userId);

	/**
	 * @Title: getUserAuthByUserId
	 * @Description: 根据userId获取用户权限
	 * @param userId
	 * @return PermissionInfo
	 */
	PermissionInfo getUserAuthByUserId(String userId);

	/**
	 * 根据Token获取当前登录用户的草稿箱信息
	 * @param token token
	 * @param contentId 内容ID
	 */
	ManuscriptInfo getManuscriptInfoByToken(String token, String contentId);
	
	/**
	 * 当前用户新增草稿箱
	 * @param token token
	 * @param content 新增的内容
	 * @return 新增的结果
	 */
	String saveManuscriptInfo(String token, String content);

	/**
	 * @Title: listUserOrgInfoByUserId
	 * @Description: 根据orgId获取组织用户
	 * @param orgId
	 * @return List<UserInfo>
	 */
	List<UserInfo> listUserOrgInfoByUserId(String token, String orgId);

	/**
	 * 根据用户ID数组获取用户信息
	 */
	UserArrayJsonResult getUseryInfoByArrayUserId(String token, String[] str);

	/**
	 * 根据组ID数组列表获取用户列表
	 * @param groupIds 组ID数组列表
	 * @return 用户列表
	 */
	List<UserInfo> getUserArrayByGroupId(String token, String[] groupIds);

}
