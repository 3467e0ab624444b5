/*
 * Column-name constants for a record table holding id, sn, uid and time fields.
 */
package com.branoro.map.database.table;

public class SnRecordTable {
    public static final String FILED_ID = "id";
    public static final String FILED_SN = "sn";
    public static final String FILED_UID = "uid";
    public static final String FILED_TIME = "time";
}
