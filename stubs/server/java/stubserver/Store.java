// Part of the server stand-in (see AppServer): what the server holds, as tables of rows
// (field name to value), filled from seed.tsv and from what the app sends.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Store {

    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    /** Drops what was sent and loads the seed rows again: lines "table<TAB>key=value<TAB>...". */
    static synchronized void reset() {
        TABLES.clear();
        try {
            for (String line : AppServer.lines("seed.tsv")) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t");
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i < cells.length; i++) {
                    int eq = cells[i].indexOf('=');
                    row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
                }
                insert(cells[0], row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String newId() {
        return String.valueOf(NEXT_ID.incrementAndGet());
    }

    public static synchronized List<Map<String, Object>> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row; a row without "id" gets a new one. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        row.putIfAbsent("id", newId());
        table(table).add(row);
        return row;
    }

    public static synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (where.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public static synchronized Map<String, Object> first(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    public static synchronized boolean delete(String table, Predicate<Map<String, Object>> where) {
        return table(table).removeIf(where);
    }

    /** A map from alternating keys and values, e.g. map("code", "1", "msg", "ok"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
