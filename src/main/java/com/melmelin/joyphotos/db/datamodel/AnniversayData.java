package com.melmelin.joyphotos.db.datamodel;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.melmelin.joyphotos.db.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A saved anniversary (a row of the anniversary table). date is kept as it came in: "yyyy/M/d"
 * (manual and contacts) or a Facebook birthday ("MM/dd/yyyy", "MM/dd" or "yyyy"). source is 0 for
 * manual entries, 1 for contacts and 2 for Facebook. New entries have the reminder on.
 */
@DatabaseTable(tableName = "anniversary")
public class AnniversayData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String date;
    @DatabaseField
    private String msg;
    @DatabaseField
    private int source;
    /**
     * The default applies to newly built objects only; rows read back take the stored value.
     */
    @DatabaseField
    private boolean notify = true;

    /**
     * ORMLite builds the objects it reads from the table through this no-argument constructor.
     */
    AnniversayData() {
    }

    public AnniversayData(String date, String msg, int source) {
        this.date = date;
        this.msg = msg;
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * The stored month and day in this year, or in next year once that day has passed, as
     * "EEE - MMM d yyyy" (e.g. "Mon - Jan 5 2015"). A date given as a year only counts as January 1.
     * Returns null when the date cannot be read.
     */
    public String getMDDate() {
        if (date == null) {
            return null;
        }
        // The entry is year first when the first part has four digits ("yyyy/M/d", or a year
        // alone). Otherwise the month and day lead, and any year after them is ignored.
        String[] parts = date.split("/");
        int month, day;
        try {
            if (parts[0].length() == 4) {
                month = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                day = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
            } else {
                month = Integer.parseInt(parts[0]);
                day = Integer.parseInt(parts[1]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar calendar = (Calendar) today.clone();
        // The calendar is lenient, so day 30 of month 2 rolls into March instead of failing.
        calendar.set(today.get(Calendar.YEAR), month - 1, day);
        // Both calendars are at midnight, so today's own anniversary is not before today and stays
        // in this year.
        if (calendar.before(today)) {
            calendar.set(today.get(Calendar.YEAR) + 1, month - 1, day);
        }
        return new SimpleDateFormat("EEE - MMM d yyyy").format(calendar.getTime());
    }

    /**
     * Null when the DAO cannot be made.
     */
    public static Dao<AnniversayData, Integer> getDao(Context context) {
        try {
            return DatabaseHelper.getHelper(context).getDao(AnniversayData.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On success dao.create stores the generated id into data. Failures are only logged.
     */
    public static void insert(Dao<AnniversayData, Integer> dao, AnniversayData data) {
        try {
            dao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All rows, or only those with the reminder on when onlyNotify is true. Never null.
     */
    public static List<AnniversayData> queryAll(Dao<AnniversayData, Integer> dao, boolean onlyNotify) {
        try {
            if (onlyNotify) {
                // "notify" and "id" are the column names ORMLite takes from the field names, so
                // renaming either field breaks these queries.
                return dao.queryBuilder().where().eq("notify", new SelectArg(true)).query();
            }
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<AnniversayData>();
        }
    }

    public static void updateNotify(Dao<AnniversayData, Integer> dao, int id, boolean notify) {
        try {
            UpdateBuilder<AnniversayData, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("notify", new SelectArg(notify));
            updateBuilder.where().eq("id", new SelectArg(id));
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteById(Dao<AnniversayData, Integer> dao, int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
