/*
 * Adapts the string-returning client com.fastapp.common.UserInfo to UserInfoService. Most methods
 * make one client call and parse the JSON reply with the shared ObjectMapper into a matching
 * JsonResult wrapper. They then return part of that wrapper's data. Client IOExceptions and parse
 * failures are rethrown as RuntimeException with the inputs in the message. Array-taking methods
 * first copy the IDs into a JSONArray, and the group lookup merges all groups' user lists into one
 * list without repeated IDs.
 */
package cn.com.belmetia.commons.userinfo.impl;

import cn.com.belmetia.commons.userinfo.AllInfo;
import cn.com.belmetia.commons.userinfo.GroupInfo;
import cn.com.belmetia.commons.userinfo.ManuscriptInfo;
import cn.com.belmetia.commons.userinfo.OrgInfo;
import cn.com.belmetia.commons.userinfo.PermissionInfo;
import cn.com.belmetia.commons.userinfo.RoleInfo;
import cn.com.belmetia.commons.userinfo.UserInfoService;
import cn.com.belmetia.commons.userinfo.UserListJsonResult;
import cn.com.belmetia.commons.userinfo.json.AllInfoJsonResult;
import cn.com.belmetia.commons.userinfo.json.GroupArrayJsonResult;
import cn.com.belmetia.commons.userinfo.json.ManuscriptJsonResult;
import cn.com.belmetia.commons.userinfo.json.MapJsonResult;
import cn.com.belmetia.commons.userinfo.json.OrgInfoArrayJsonResult;
import cn.com.belmetia.commons.userinfo.json.OrgJsonResult;
import cn.com.belmetia.commons.userinfo.json.PermissionJsonResult;
import cn.com.belmetia.commons.userinfo.json.RoleJsonResult;
import cn.com.belmetia.commons.userinfo.json.UserArrayJsonResult;
import cn.com.belmetia.commons.userinfo.json.UserJsonResult;

import com.fastapp.common.UserInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jdbc.Base64Utils;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Service;

@Service
public class UserInfoServiceImpl implements UserInfoService{

	/**
	 * One mapper serves every readValue call. It is configured in the constructor before any use,
	 * which is what lets Jackson share it safely across threads for reading.
	 */
	private ObjectMapper om = new ObjectMapper();
	
	/**
	 * Single client instance shared by all methods. Each remote request goes through it.
	 */
	private UserInfo userInfo = new UserInfo();
	
	public UserInfoServiceImpl() {
		// Without this setting, any reply field that has no matching property in the result
		// classes would make readValue throw.
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public AllInfo getUserByUserId(String userId) {
		String json = null;
		try {
			json = userInfo.getUserByUserId(userId);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getUserByUserId错误:userId="+userId, e);
		}
		AllInfoJsonResult user = readValue(json, AllInfoJsonResult.class);
		
		return user.getData();
	}

	@Override
	public OrgInfo getOrganizationById(String token, String id) {
		String orgJson = null;
		try {
			orgJson = userInfo.getOrganizationById(token, id);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getOrganizationById:orgId="+id, e);
		}
		OrgJsonResult orgJsonResult = readValue(orgJson, OrgJsonResult.class);
		return  orgJsonResult.getData();
	}

	@Override
	public String getIdByToken(String token) {
		MapJsonResult result;
		try {
			// The try exists only because the client call throws IOException. readValue already
			// wraps its own parse errors.
			result = readValue(userInfo.getIdByToken(token), MapJsonResult.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The user ID is the _id entry of the reply's data map. A missing key yields null, and a
		// non-String value makes the cast throw ClassCastException.
		return (String)result.getData().get("_id");
	}

	@Override
	public cn.com.belmetia.commons.userinfo.UserInfo getUserInfoByUserId(String userId) {
		String json = null;
		try {
			json = userInfo.getUserInfoByUserId(userId);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getUserInfoByUserId:userId="+userId, e);
		}
		UserJsonResult user = readValue(json, UserJsonResult.class);
		return user.getData().getUserinfo();
	}

	@Override
	public RoleInfo[] getUserRoleInfoByUserId(String userId) {
		String json = null;
		try {
			json = userInfo.getUserRoleInfoByUserId(userId);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getUserRoleInfoByUserId:userId="+userId, e);
		}
		RoleJsonResult role = readValue(json, RoleJsonResult.class);
		return role.getData().getRoleinfo();
	}

	@Override
	public OrgInfo[] getUserOrgInfoByUserId(String userId) {
		String json = null;
		try {
			json = userInfo.getUserOrgInfoByUserId(userId);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getUserOrgInfoByUserId:userId="+userId, e);
		}
		OrgInfoArrayJsonResult org = readValue(json, OrgInfoArrayJsonResult.class);
		return org.getData().getOrginfo();
	}

	@Override
	public OrgInfo getFirstUserOrgInfoByUserId(String userId) {
		// Returns null both for a null array and for an empty one, so callers cannot tell the two
		// apart. For orgs [A, B] it returns A.
		OrgInfo[] userOrgInfoByUserId = getUserOrgInfoByUserId(userId);
		if(userOrgInfoByUserId!=null && userOrgInfoByUserId.length!=0){
			return userOrgInfoByUserId[0];
		}
		return null;
	}

	@Override
	public PermissionInfo getUserAuthByUserId(String userId) {
		String json = null;
		try {
			json = userInfo.getUserAuthByUserId(userId);
		} catch (IOException e) {
			throw new RuntimeException("UserInfo.getUserAuthByUserId:userId="+userId, e);
		}
		PermissionJsonResult permission = readValue(json, PermissionJsonResult.class);
		return permission.getData().getPermission();
	}

	@Override
	public ManuscriptInfo getManuscriptInfoByToken(String token, String id) {
		// Here the client call and the parse share one catch, so a parse error is wrapped twice:
		// the outer message names token and id, and the inner one holds the JSON.
		try {
			String json = userInfo.getManuScript(token, id);
			ManuscriptJsonResult manuscript = readValue(json, ManuscriptJsonResult.class);
			return manuscript.getData();
		} catch (Exception e) {
			throw new RuntimeException("获取稿件内容错误，token:"+token+",id:"+id, e);
		} 
		
	}

	@Override
	public String saveManuscriptInfo(String token, String content) {
		try {
			// The content goes through Base64Utils.safeEncode before sending. The new item's
			// identifier is read from the contentid key of the reply data.
			String json = userInfo.saveManuscriptInfo(token, Base64Utils.safeEncode(content));
			MapJsonResult manuscript = readValue(json, MapJsonResult.class);
			return (String)manuscript.getData().get("contentid");
		} catch (Exception e) {
			throw new RuntimeException("保存内容错误，token:"+token, e);
		}
	}

	@Override
	public List<cn.com.belmetia.commons.userinfo.UserInfo> listUserOrgInfoByUserId(String token, String orgId) {
		try {
			String json = userInfo.getUserBygetorganizId(token, orgId);
			UserListJsonResult userListJsonResult = readValue(json, UserListJsonResult.class);
			return userListJsonResult.getData().getUser();
		} catch (Exception e) {
			throw new RuntimeException("根据机构ID获取用户信息错误，token:"+token+",orgId:"+orgId, e);
		} 
	}

	@Override
	public UserArrayJsonResult getUseryInfoByArrayUserId(String token, String[] userIds) {
		// IDs are copied in order into a JSONArray, the form the client method takes. A null array
		// throws NullPointerException here, outside the try, so it is not wrapped.
		JSONArray arrayUserId = new JSONArray();
		for(String userId : userIds){
			arrayUserId.add(userId);
		}
		try {
			String json = userInfo.getUseryInfoByArrayUserId(token, arrayUserId);
			// Unlike the other lookups, this returns the whole wrapper rather than just its data.
			return readValue(json, UserArrayJsonResult.class);
		} catch (Exception e) {
			throw new RuntimeException("根据用户ID数组获取用户信息错误，token:"+token+",userIds:"+Arrays.toString(userIds), e);
		} 
		
	}

	@Override
	public List<cn.com.belmetia.commons.userinfo.UserInfo> getUserArrayByGroupId(String token, String[] groupIds) {
		JSONArray arrayGroupId = new JSONArray();
		for(String groupId : groupIds){
			arrayGroupId.add(groupId);
		}
		
		try {
			String json = userInfo.getUserArrayByGroupId(token, arrayGroupId);
			GroupArrayJsonResult groupArrayJsonResult = readValue(json, GroupArrayJsonResult.class);
			GroupInfo[] data = groupArrayJsonResult.getData();
			// Users are merged in group order and the first occurrence of each ID is kept. For
			// example, groups [u1,u2] and [u2,u3] give [u1,u2,u3].
			ArrayList<cn.com.belmetia.commons.userinfo.UserInfo> allUserList = new ArrayList<>();
			for(GroupInfo groupInfo : data) {
				// A null data array or a null user list throws NullPointerException inside the
				// try, and the catch below wraps it with the group IDs.
				List<cn.com.belmetia.commons.userinfo.UserInfo> userlist = groupInfo.getUserlist();
				for(cn.com.belmetia.commons.userinfo.UserInfo u : userlist) {
					if(!existsUser(allUserList,u)) {
						allUserList.add(u);
					}
				}
			}
			return allUserList;
		} catch (Exception e) {
			throw new RuntimeException("根据组ID数组获取用户信息错误，token:"+token+",userIds:"+Arrays.toString(groupIds), e);
		} 
	}

	/**
	 * Linear scan comparing IDs with equals. Merging n users therefore costs up to n·n/2
	 * comparisons.
	 */
	private boolean existsUser(ArrayList<cn.com.belmetia.commons.userinfo.UserInfo> userList,
			cn.com.belmetia.commons.userinfo.UserInfo user) {
		
		for(cn.com.belmetia.commons.userinfo.UserInfo u:userList) {
			if(u.getId().equals(user.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Central parse step for every lookup. It turns Jackson's checked IOException into a
	 * RuntimeException that includes the raw JSON, so callers need no try for parse errors.
	 */
	private <T> T readValue(String json, Class<T> clazz) {
		try {
			return om.readValue(json, clazz);
		} catch (IOException e) {
			throw new RuntimeException("json解析错误："+json, e);
		}
	}


}
