/*
 * Runs each lookup of UserInfoServiceImpl against a fixed sample directory, so every expected name
 * and id below comes from that data. The lookups cover a user found by token, that user's
 * organisations, roles, permission and groups, membership of organisations and groups, and saving
 * a manuscript and reading it back. TOKEN is the token the directory knows.
 */
package cn.com.belmetia.commons.userinfo.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.belmetia.commons.userinfo.AllInfo;
import cn.com.belmetia.commons.userinfo.OrgInfo;
import cn.com.belmetia.commons.userinfo.RoleInfo;
import cn.com.belmetia.commons.userinfo.UserInfo;
import cn.com.belmetia.commons.userinfo.UserInfoService;

import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Against the user-centre stand-in on its sample directory.
 */
public class UserInfoServiceImplTest {

    private static final String TOKEN = "demo-token";

    private final UserInfoService service = new UserInfoServiceImpl();

    /**
     * Reads the id of each UserInfo, OrgInfo or RoleInfo, so arrays of any of these types can be
     * compared with assertArrayEquals; any other element is cast to RoleInfo and fails with
     * ClassCastException.
     */
    private static String[] ids(Stream<?> infos) {
        return infos.map(i -> i instanceof UserInfo ? ((UserInfo) i).getId()
                : i instanceof OrgInfo ? ((OrgInfo) i).getId() : ((RoleInfo) i).getId()).toArray(String[]::new);
    }

    @Test
    public void everyLookupAnswersFromTheUserCentre() {
        String userId = service.getIdByToken(TOKEN);
        assertEquals("u-zhang", userId);
        // An unknown token answers null rather than throwing.
        assertNull(service.getIdByToken("nobody-has-it"));

        AllInfo all = service.getUserByUserId("u-li");
        assertEquals("Li Na", all.getUserinfo().getName());
        assertArrayEquals(new String[] {"org-hq", "org-archive"}, ids(Stream.of(all.getOrginfo())));
        assertArrayEquals(new String[] {"role-editor"}, ids(Stream.of(all.getRoleinfo())));
        assertEquals("perm-read", all.getPermission().getId());
        // Only the number of user groups is checked, not their ids.
        assertEquals(2, all.getUsergroupinfo().length);

        assertEquals("Zhang Wei", service.getUserInfoByUserId(userId).getName());
        assertArrayEquals(new String[] {"role-admin"}, ids(Stream.of(service.getUserRoleInfoByUserId(userId))));
        assertArrayEquals(new String[] {"org-hq"}, ids(Stream.of(service.getUserOrgInfoByUserId(userId))));
        assertEquals("perm-all", service.getUserAuthByUserId(userId).getId());
        assertEquals("Archive Department", service.getOrganizationById(TOKEN, "org-archive").getName());
        assertArrayEquals(new String[] {"u-zhang", "u-li"}, ids(service.listUserOrgInfoByUserId(TOKEN, "org-hq").stream()));
        assertArrayEquals(new String[] {"u-wang", "u-zhang"},
                ids(Stream.of(service.getUseryInfoByArrayUserId(TOKEN, new String[] {"u-wang", "u-zhang"}).getData())));

        // Mixes Chinese text, spaces and the characters '?' and '>', so the round trip shows the
        // content is stored and read back unchanged.
        String draft = "草稿 draft ???>>> a";
        String contentId = service.saveManuscriptInfo(TOKEN, draft);
        assertEquals(draft, service.getManuscriptInfoByToken(TOKEN, contentId).getContent());
    }

    @Test
    public void usersOfSeveralGroupsAreMergedWithoutRepeats() {
        // Each user of either group appears once, in the order listed in the expected array.
        List<UserInfo> users = service.getUserArrayByGroupId(TOKEN, new String[] {"grp-editors", "grp-reviewers"});
        assertArrayEquals(new String[] {"u-zhang", "u-li", "u-wang"}, ids(users.stream()));
    }

    @Test
    public void firstOrganisationOfAUserWithNoneIsNull() {
        assertEquals("org-hq", service.getFirstUserOrgInfoByUserId("u-li").getId());
        // u-wang belongs to no organisation, so the first organisation is null rather than an
        // exception.
        assertNull(service.getFirstUserOrgInfoByUserId("u-wang"));
    }
}
