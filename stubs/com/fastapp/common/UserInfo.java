/*
 * Stand-in for the user centre's client, which no package registry serves: a plain user centre
 * answering from the sample directory user-directory.json beside this file (users with their
 * organisations, roles, permission and groups, and the tokens signed in), keeping saved drafts in
 * memory. Each method answers the JSON envelope {"data": ...} that the matching *JsonResult of
 * cn.com.belmetia.commons.userinfo reads; a method given a token the directory does not know
 * fails with an IOException.
 */
package com.fastapp.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;

public class UserInfo {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final JsonNode DIRECTORY = load();

    /** Saved drafts by user id and content id. */
    private static final Map<String, ObjectNode> MANUSCRIPTS = new ConcurrentHashMap<>();

    private static JsonNode load() {
        try (InputStream in = UserInfo.class.getResourceAsStream("user-directory.json")) {
            return JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {"data":{"_id": the token's user}}, without "_id" for a token nobody holds. */
    public String getIdByToken(String token) throws IOException {
        ObjectNode data = JSON.createObjectNode();
        String userId = DIRECTORY.path("tokens").path(token).textValue();
        if (userId != null) {
            data.put("_id", userId);
        }
        return answer(data);
    }

    /** {"data":{"userinfo", "orginfo", "roleinfo", "permission", "usergroupinfo"}}, data null for an unknown user. */
    public String getUserByUserId(String userId) throws IOException {
        JsonNode user = find("users", userId);
        if (user.isMissingNode()) {
            return answer(null);
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("userinfo", person(user));
        data.set("orginfo", refs(user, "orgs", "organisations"));
        data.set("roleinfo", refs(user, "roles", "roles"));
        data.set("permission", entry("permissions", user.path("permission").textValue()));
        ArrayNode groups = data.putArray("usergroupinfo");
        for (JsonNode groupId : user.path("groups")) {
            groups.add(group(groupId.textValue()));
        }
        return answer(data);
    }

    public String getUserInfoByUserId(String userId) throws IOException {
        return answer(JSON.createObjectNode().set("userinfo", person(find("users", userId))));
    }

    public String getUserRoleInfoByUserId(String userId) throws IOException {
        return answer(JSON.createObjectNode().set("roleinfo", refs(find("users", userId), "roles", "roles")));
    }

    public String getUserOrgInfoByUserId(String userId) throws IOException {
        return answer(JSON.createObjectNode().set("orginfo", refs(find("users", userId), "orgs", "organisations")));
    }

    public String getUserAuthByUserId(String userId) throws IOException {
        JsonNode permission = entry("permissions", find("users", userId).path("permission").textValue());
        return answer(JSON.createObjectNode().set("permission", permission));
    }

    public String getOrganizationById(String token, String id) throws IOException {
        userOf(token);
        return answer(entry("organisations", id));
    }

    /** {"data":{"user":[the organisation's users]}}. */
    public String getUserBygetorganizId(String token, String orgId) throws IOException {
        userOf(token);
        ArrayNode users = JSON.createArrayNode();
        for (JsonNode user : DIRECTORY.path("users")) {
            if (contains(user.path("orgs"), orgId)) {
                users.add(person(user));
            }
        }
        return answer(JSON.createObjectNode().set("user", users));
    }

    /** {"data":[the users of the ids the directory knows]}. */
    public String getUseryInfoByArrayUserId(String token, JSONArray userIds) throws IOException {
        userOf(token);
        ArrayNode users = JSON.createArrayNode();
        for (Object userId : userIds) {
            JsonNode user = find("users", String.valueOf(userId));
            if (!user.isMissingNode()) {
                users.add(person(user));
            }
        }
        return answer(users);
    }

    /** {"data":[each known group with its "userlist"]}. */
    public String getUserArrayByGroupId(String token, JSONArray groupIds) throws IOException {
        userOf(token);
        ArrayNode groups = JSON.createArrayNode();
        for (Object groupId : groupIds) {
            if (!find("groups", String.valueOf(groupId)).isMissingNode()) {
                groups.add(group(String.valueOf(groupId)));
            }
        }
        return answer(groups);
    }

    /**
     * Keeps a draft of the token's user; the content comes encoded by Base64Utils.safeEncode
     * ("+", "/", "=" written as "^", "_", "*") and is kept decoded. {"data":{"contentid": new id}}.
     */
    public String saveManuscriptInfo(String token, String content) throws IOException {
        String userId = userOf(token);
        String base64 = content.replace('^', '+').replace('_', '/').replace('*', '=');
        ObjectNode manuscript = JSON.createObjectNode();
        manuscript.put("contentid", UUID.randomUUID().toString());
        manuscript.put("content", new String(Base64.getDecoder().decode(base64)));
        MANUSCRIPTS.put(userId + "/" + manuscript.get("contentid").textValue(), manuscript);
        return answer(JSON.createObjectNode().put("contentid", manuscript.get("contentid").textValue()));
    }

    /** {"data":{"contentid", "content"}} of the token's user's draft, data null when there is none. */
    public String getManuScript(String token, String contentId) throws IOException {
        return answer(MANUSCRIPTS.get(userOf(token) + "/" + contentId));
    }

    private String userOf(String token) throws IOException {
        String userId = DIRECTORY.path("tokens").path(token).textValue();
        if (userId == null) {
            throw new IOException("unknown token: " + token);
        }
        return userId;
    }

    private JsonNode find(String section, String id) {
        for (JsonNode node : DIRECTORY.path(section)) {
            if (node.path("id").textValue().equals(id)) {
                return node;
            }
        }
        return MissingNode.getInstance();
    }

    /** The entry of the section, null when there is none. */
    private JsonNode entry(String section, String id) {
        JsonNode node = find(section, id);
        return node.isMissingNode() ? null : node;
    }

    /** A user as the client reads it: id and name, null for none. */
    private JsonNode person(JsonNode user) {
        if (user.isMissingNode()) {
            return null;
        }
        return JSON.createObjectNode().put("id", user.path("id").textValue()).put("name", user.path("name").textValue());
    }

    private ArrayNode refs(JsonNode user, String field, String section) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode id : user.path(field)) {
            JsonNode node = find(section, id.textValue());
            if (!node.isMissingNode()) {
                result.add(node);
            }
        }
        return result;
    }

    private ObjectNode group(String groupId) {
        ObjectNode group = find("groups", groupId).deepCopy();
        ArrayNode userlist = group.putArray("userlist");
        for (JsonNode user : DIRECTORY.path("users")) {
            if (contains(user.path("groups"), groupId)) {
                userlist.add(person(user));
            }
        }
        return group;
    }

    private static boolean contains(JsonNode ids, String id) {
        for (JsonNode node : ids) {
            if (node.textValue().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String answer(JsonNode data) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        answer.set("data", data);
        return JSON.writeValueAsString(answer);
    }
}
