package com.soltevo.nvpf.api.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Stand-in for the SCV server API library: the order shared by its comparators, by the bean property
 * named by the query's sorted column, in the query's order.
 */
public class PropertyComparator<T extends ModelObject> implements Comparator<T>, Serializable {
    private static final long serialVersionUID = 1L;

    private final String sortedColumn;
    private final boolean ascending;

    public PropertyComparator(RequestQuery requestQuery) {
        this.sortedColumn = requestQuery.getSortedColumn();
        this.ascending = requestQuery.isAscending();
    }

    @Override
    public int compare(T first, T second) {
        int result = compareValues(first.getProperty(sortedColumn), second.getProperty(sortedColumn));
        return ascending ? result : -result;
    }

    /** Nulls come first, text ignores case, values of one comparable class use their own order. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
