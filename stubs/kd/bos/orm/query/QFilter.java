package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the platform's query filter: "=", "!=" and "in" (an array or a collection), values
 * compared as strings with null as "". and/or add to this filter and return it; AND binds before OR.
 */
public class QFilter {

    /** OR-ed groups of AND-ed conditions; each condition is {property, operator, value}. */
    private final List<List<Object[]>> groups = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        groups.add(new ArrayList<>());
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter or(QFilter filter) {
        groups.addAll(filter.groups);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a record's field map passes this filter. */
    public boolean test(Map<String, Object> row) {
        return groups.stream().anyMatch(group -> group.stream().allMatch(c -> matches(row.get((String) c[0]), (String) c[1], c[2])));
    }

    /**
     * Only three operators are handled; others, such as ">" or "like", throw here, though the
     * platform's filter accepts them.
     */
    private static boolean matches(Object field, String cp, Object value) {
        String text = text(field);
        switch (cp) {
            case "=":
                return text.equals(text(value));
            case "!=":
                return !text.equals(text(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> text.equals(text(v)));
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private static String text(Object value) {
        return Objects.toString(value, "");
    }
}
