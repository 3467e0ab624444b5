/*
 * ORMLite row recording one SN write: a database-assigned id, the SN, the user id and the day as
 * text, with column names taken from SnRecordTable. Only setters are shown, so code fills a record
 * and hands it to ORMLite to store.
 */
package com.branoro.map.module;

import com.branoro.map.database.table.SnRecordTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An SN written to a Wi-Fi module: which SN, by which user, on which day (yyyy-MM-dd).
 */
@DatabaseTable(tableName = "SnRecordInfo")
public class SnRecordInfo {

    /**
     * Assigned by the database on insert; new records leave it at 0.
     */
    @DatabaseField(generatedId = true, columnName = SnRecordTable.FILED_ID)
    private int id;

    @DatabaseField(columnName = SnRecordTable.FILED_SN)
    private String sn;

    @DatabaseField(columnName = SnRecordTable.FILED_UID)
    private String uid;

    /**
     * Kept as text, so day order relies on the yyyy-MM-dd form sorting the same as the dates.
     */
    @DatabaseField(columnName = SnRecordTable.FILED_TIME)
    private String time;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
