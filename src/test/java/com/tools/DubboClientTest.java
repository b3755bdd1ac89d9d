/*
 * Runs a real Dubbo round trip through DubboClient against an Echo service whose default methods
 * turn their arguments back into a String, so each test can check how one JSON parameter list is
 * converted into typed Java arguments. The class setup starts the registry once, exports Echo, and
 * builds one shared client. The echo helper sends a method name and parameter list and decodes the
 * JSON reply. A final test calls the static object2Json directly, with no service involved.
 */
package com.tools;

import com.alibaba.fastjson.JSON;
import org.apache.curator.test.TestingServer;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInProvider;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DubboClientTest {

    /** Test-only service, exported without a group, that hands back what it got. */
    public interface Echo {
        /**
         * The anonymous implementation exported in start overrides nothing, so these default
         * bodies are what answer each call.
         */
        default String ping() {
            return "pong";
        }

        default String primitives(int i, boolean b, Long l, String s, String none) {
            return i + "," + b + "," + l + "," + s + "," + none;
        }

        default String collections(int[] ints, String[] strings, List<Integer> list, Set<String> set, Collection<String> collection) {
            // The TreeSet sorts the set, so the expected text does not depend on the set's
            // iteration order.
            return Arrays.toString(ints) + Arrays.toString(strings) + list + new TreeSet<>(set) + collection;
        }

        default String map(Map<String, Integer> map) {
            // The TreeMap orders keys, which keeps the expected text stable at "{k=2, m=3}".
            return new TreeMap<>(map).toString();
        }

        default String dates(Date date, java.sql.Date sqlDate, Timestamp timestamp, LocalDate localDate) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) + "," + sqlDate + "," + timestamp + "," + localDate;
        }

        default String pojo(Item item) {
            return item.name + "," + item.size;
        }
    }

    /**
     * The field defaults "none" and 0 are what object2Json reports for a fresh instance.
     */
    public static class Item implements Serializable {
        public String name = "none";
        public int size;

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * All tests share this one client, built once in start.
     */
    private static DubboClient client;

    @BeforeClass
    public static void start() throws Exception {
        // Starts ZooKeeper on a free port and returns its address; a second call in the same JVM
        // returns the same address.
        String registry = StandInProvider.start(-1);
        // The exported group is null, which matches the client's group string "null".
        StandInProvider.export(Echo.class, new Echo() {
        }, null);
        // Two comma-separated registries, the first one empty, and group "null" for the ungrouped Echo.
        String empty = "zookeeper://127.0.0.1:" + new TestingServer().getPort();
        // Every test needs Echo to be found through the second address, since the first registry
        // has nothing exported.
        client = new DubboClient(empty + "," + registry, "dubbo", "null");
    }

    private static String echo(String method, String params) {
        // The reply is the JSON encoding of the returned String, so it is parsed back into a plain
        // String.
        return JSON.parseObject(client.request(Echo.class.getName(), method, params), String.class);
    }

    @Test
    public void emptyParamsCallNoArgumentMethod() {
        assertEquals("pong", echo("ping", "[]"));
    }

    @Test
    public void primitivesLangTypesAndNullString() {
        // The String data " x " arrives as "x" and the String data "null" arrives as null, so
        // strings are trimmed and that literal means null.
        assertEquals("7,true,8,x,null", echo("primitives", "[{\"type\":\"int\",\"data\":7},{\"type\":\"boolean\",\"data\":true},"
                + "{\"type\":\"java.lang.Long\",\"data\":8},{\"type\":\"java.lang.String\",\"data\":\" x \"},{\"type\":\"java.lang.String\",\"data\":\"null\"}]"));
    }

    @Test
    public void arraysListSetCollection() {
        String one = "{\"type\":\"int\",\"data\":1}", a = "{\"type\":\"java.lang.String\",\"data\":\"a\"}";
        // Array and collection items are typed objects themselves; the Set collapses the two "a"
        // items to one, while the Collection keeps both.
        assertEquals("[1, 1][a][1][a][a, a]", echo("collections", "[{\"type\":\"int[]\",\"data\":[" + one + "," + one + "]},"
                + "{\"type\":\"java.lang.String[]\",\"data\":[" + a + "]},{\"type\":\"java.util.List\",\"data\":[" + one + "]},"
                + "{\"type\":\"java.util.Set\",\"data\":[" + a + "," + a + "]},{\"type\":\"java.util.Collection\",\"data\":[" + a + "," + a + "]}]"));
    }

    @Test
    public void mapPairsLastValueWins() {
        // A Map is a list of [key, value] pairs; the third pair k=2 replaces the first pair k=1.
        assertEquals("{k=2, m=3}", echo("map", "[{\"type\":\"java.util.Map\",\"data\":["
                + "[{\"type\":\"java.lang.String\",\"data\":\"k\"},{\"type\":\"int\",\"data\":1}],"
                + "[{\"type\":\"java.lang.String\",\"data\":\"m\"},{\"type\":\"int\",\"data\":3}],"
                + "[{\"type\":\"java.lang.String\",\"data\":\"k\"},{\"type\":\"int\",\"data\":2}]]}]"));
    }

    @Test
    public void fourDateTypes() {
        // Each date is parsed with its own format: "05/03/2024 10:30" under dd/MM/yyyy HH:mm gives
        // 5 March 2024 at 10:30, which Timestamp prints with ":00.0".
        String data = "{\"format\":\"dd/MM/yyyy HH:mm\",\"datetime\":\"05/03/2024 10:30\"}";
        assertEquals("2024-03-05 10:30,2024-03-05,2024-03-05 10:30:00.0,2024-03-05", echo("dates", "[{\"type\":\"java.util.Date\",\"data\":" + data + "},"
                + "{\"type\":\"java.sql.Date\",\"data\":" + data + "},{\"type\":\"java.sql.Timestamp\",\"data\":" + data + "},"
                + "{\"type\":\"java.time.LocalDate\",\"data\":{\"format\":\"dd/MM/yyyy\",\"datetime\":\"05/03/2024\"}}]"));
    }

    @Test
    public void otherClassThroughFastjson() {
        // Types without special handling are read from their data object by fastjson.
        assertEquals("box,3", echo("pojo", "[{\"type\":\"" + Item.class.getName() + "\",\"data\":{\"name\":\"box\",\"size\":3}}]"));
    }

    @Test
    public void object2JsonTemplates() {
        // An enum becomes an array with one object per constant, in declaration order, holding its
        // name as "value" plus its code and message.
        assertEquals("[{\"value\":\"APP_TEACHER\",\"code\":1,\"message\":\"teacher app\"},{\"value\":\"APP_PARENT\",\"code\":2,\"message\":\"parent app\"}]",
                DubboClient.object2Json("com.ztjy.authority.constants.SystemTypeEnum"));
        assertEquals("{\"name\":\"none\",\"size\":0}", DubboClient.object2Json(Item.class.getName()));
        // Integer has no no-argument constructor.
        assertNull(DubboClient.object2Json("java.lang.Integer"));
    }
}
