/*
 * Checks that PathUtils.appendPath joins two parts with one slash between them whether each side
 * has a slash or not, and that a null base is treated as the root.
 */
package com.belvefen.kcloud.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathUtilsTest {

    @Test
    public void joinsWithExactlyOneSlash() {
        assertEquals("/g1", PathUtils.appendPath("/", "g1"));
        assertEquals("/docs/g1", PathUtils.appendPath("/docs/", "/g1"));
        assertEquals("base/a/b.txt", PathUtils.appendPath("base", "a/b.txt"));
        assertEquals("/x.txt", PathUtils.appendPath(null, "x.txt"));
    }
}
