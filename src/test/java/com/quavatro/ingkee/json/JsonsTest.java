/*
 * Fixes the parsing rules of Jsons: beans with lenient boolean coercion, lists of beans,
 * Long-or-Double selection for untyped maps, and null rather than an exception on empty or
 * malformed input.
 */
package com.quavatro.ingkee.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonsTest {

    static class Item {
        String name;
        boolean on;
        Boolean boxed;
    }

    @Test
    public void parsesBeansListsAndWritesJson() {
        Item item = Jsons.parseJson("{\"name\":\"a<b\",\"on\":1,\"boxed\":\"TRUE\"}", Item.class);
        assertEquals("a<b", item.name);
        assertTrue(item.on);
        assertTrue(item.boxed);
        List<Item> items = Jsons.parseJson2List("[{\"name\":\"x\"},{\"name\":\"y\"}]", Item.class);
        assertEquals("y", items.get(1).name);
        // Fields come out in declaration order, and the coerced booleans are written as true
        // literals.
        assertEquals("{\"name\":\"a<b\",\"on\":true,\"boxed\":true}", Jsons.toJson(item));
        assertEquals("null", Jsons.toJson(null));
    }

    @Test
    public void booleanFieldsAcceptNumbersAndStrings() {
        // Numbers count as true when nonzero, so 2.5 is true and 0 is false; numeric strings
        // follow the same rule, so "-1" is true. Strings are trimmed, so " true " is true, and any
        // other word such as "yes" is false. Each case is checked for both the primitive and the
        // boxed field.
        String[][] cases = {{"0", "false"}, {"2.5", "true"}, {"\"0\"", "false"}, {"\"-1\"", "true"},
                {"\" true \"", "true"}, {"\"yes\"", "false"}, {"false", "false"}};
        for (String[] c : cases) {
            Item item = Jsons.parseJson("{\"on\":" + c[0] + ",\"boxed\":" + c[0] + "}", Item.class);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), item.on);
            assertEquals(c[0], Boolean.valueOf(c[1]), item.boxed);
        }
        // An array where a Boolean is expected does not coerce; the whole parse returns null.
        assertNull(Jsons.parseJson("{\"boxed\":[true]}", Item.class));
    }

    @Test
    public void mapNumbersFollowTheLiteral() {
        // The number type follows the literal. 12 becomes Long 12 and 12.0 becomes Double. 1.2e1
        // has an integral value, so it becomes Long 12. 1.5E-1 becomes Double 0.15. 1e19 exceeds
        // the long range, so it stays Double.
        Map<?, ?> map = Jsons.parseJson("{\"l\":12,\"d\":12.0,\"e\":1.2e1,\"f\":1.5E-1,\"big\":1e19,"
                + "\"s\":\"12\",\"b\":true,\"n\":null,\"o\":{\"a\":[1,null,{\"x\":2.5}]}}", Map.class);
        assertEquals(12L, map.get("l"));
        assertEquals(12.0, map.get("d"));
        assertEquals(12L, map.get("e"));
        assertEquals(0.15, map.get("f"));
        assertEquals(1e19, map.get("big"));
        assertEquals("12", map.get("s"));
        assertEquals(true, map.get("b"));
        // A JSON null keeps its key in the map.
        assertTrue(map.containsKey("n"));
        HashMap<String, Object> x = new HashMap<>();
        x.put("x", 2.5);
        // Nested arrays keep their null elements, and nested numbers follow the same Long/Double
        // rule.
        assertEquals(Arrays.asList(1L, null, x), ((Map<?, ?>) map.get("o")).get("a"));
        // Asking for HashMap gives exactly a HashMap.
        assertEquals(HashMap.class, Jsons.parseJson("{}", HashMap.class).getClass());
    }

    @Test
    public void emptyOrInvalidInputGivesNull() {
        assertNull(Jsons.parseJson("", Item.class));
        assertNull(Jsons.parseJson("{\"name\":", Item.class));
        // A top-level array cannot fill a Map, so the result is null.
        assertNull(Jsons.parseJson("[1]", Map.class));
        assertNull(Jsons.fromJson("", Item.class));
        assertNull(Jsons.fromJson("{1", Item.class));
        assertNull(Jsons.parseJson2List("", Item.class));
        // An object where a list is expected gives null, not an empty list.
        assertNull(Jsons.parseJson2List("{}", Item.class));
        // fromJson applies the same coercion, turning the string "1" into true.
        Item item = Jsons.fromJson("{\"on\":\"1\"}", Item.class);
        assertTrue(item.on);
    }
}
