/*
 * Joins an ordered column map into one `CREATE TABLE IF NOT EXISTS` statement, keeping the map's
 * insertion order.
 */
package com.rentavik.clinical.database;

import java.util.LinkedHashMap;

public final class SqlTableBuilder {
    public static String createTableSql(String name, LinkedHashMap<String, String> columns) {
        String columnsString = "";
        int i = 0;
        for (String key : columns.keySet()) {
            // Skips the separator before the first column. For example, `{a: TEXT, b: INTEGER}`
            // yields `a TEXT, b INTEGER`, and an empty map yields `()`.
            if (i != 0)
                columnsString += ", ";

            columnsString += key + " "+columns.get(key);
            i++;
        }

        return String.format("CREATE TABLE IF NOT EXISTS %s (%s) ", name, columnsString);
    }
}
