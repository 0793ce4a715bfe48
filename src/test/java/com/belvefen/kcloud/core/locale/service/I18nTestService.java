/*
 * A Spring service whose methods return @I18n Item objects named "original", so tests can see
 * whether a translation replaced the name. getItem, listItems and getArray return a single item, a
 * list and an array, the three result shapes the locale tests check.
 */
package com.belvefen.kcloud.core.locale.service;

import com.belvefen.kcloud.core.locale.annotation.Config;
import com.belvefen.kcloud.core.locale.annotation.I18n;
import com.belvefen.kcloud.core.locale.annotation.Text;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/** A service as a caller writes one: its get/list results carry @I18n items. */
@Service
public class I18nTestService {

    public Item getItem(String id) {
        return new Item(id);
    }

    public List<Item> listItems(String... ids) {
        return Arrays.asList(getArray(ids));
    }

    public Item[] getArray(String... ids) {
        return Arrays.stream(ids).map(Item::new).toArray(Item[]::new);
    }

    @I18n
    public static class Item {
        private final String id;
        /**
         * Looked up with the item's id as key; the tests store these translations under type
         * "Item" and field "name".
         */
        @Text(configs = @Config(key = "id"))
        private String name = "original";

        Item(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
