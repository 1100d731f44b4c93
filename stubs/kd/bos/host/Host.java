package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in runtime: the state that the platform stand-ins share, that is the in-memory records
 * per entity, the cache, the logged-in user and where the host prints.
 */
public final class Host {

    public static PrintStream out = System.out;

    public static String userId;

    public static String role;

    public static Set<String> permItems;

    /** The platform cache: key to {value, expiry in epoch millis}. */
    public static final Map<String, Object[]> CACHE = new HashMap<>();

    private static final Map<String, Map<Long, Map<String, Object>>> RECORDS = new HashMap<>();

    private static long nextId;

    static {
        reset(System.out);
    }

    private Host() {
    }

    /** Forgets every record and cache entry and logs user "1" in with no permission items. */
    public static void reset(PrintStream printTo) {
        out = printTo;
        RECORDS.clear();
        CACHE.clear();
        nextId = 1;
        login("1", "normal", new HashSet<>());
    }

    public static void login(String user, String userRole, Set<String> items) {
        userId = user;
        role = userRole;
        permItems = items;
    }

    /** Copies of the matching records with the listed fields and id; null fields give whole copies. */
    public static List<DynamicObject> find(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : RECORDS.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            if (!matches(filters, row)) {
                continue;
            }
            DynamicObject copy = new DynamicObject(entityName);
            if (fields == null) {
                copy.getValues().putAll(row);
            } else {
                copy.set("id", row.get("id"));
                for (String field : fields.split(",")) {
                    if (!field.trim().isEmpty()) {
                        copy.set(field.trim(), row.get(field.trim()));
                    }
                }
            }
            found.add(copy);
        }
        return found;
    }

    /** Writes the record's fields into the stored one, giving it an id on its first save. */
    public static void save(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", nextId++);
        }
        Long id = Long.valueOf(record.getPkValue().toString());
        RECORDS.computeIfAbsent(record.getEntityName(), name -> new LinkedHashMap<>())
                .computeIfAbsent(id, key -> new LinkedHashMap<>()).putAll(record.getValues());
    }

    public static void delete(String entityName, QFilter[] filters) {
        RECORDS.getOrDefault(entityName, new HashMap<>()).values()
                .removeIf(row -> matches(filters, row));
    }

    private static boolean matches(QFilter[] filters, Map<String, Object> row) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    /** The metadata of a form, list or entity (resources/metadata/number.json), or null. */
    public static JSONObject metadata(String number) {
        URL url = Host.class.getResource("/metadata/" + number + ".json");
        try {
            return url == null ? null : JSON.parseObject(Resources.toString(url, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
