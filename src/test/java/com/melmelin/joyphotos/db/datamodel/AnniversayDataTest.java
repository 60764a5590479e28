/*
 * Checks the ORM-backed anniversary table through its static helpers by inserting two rows,
 * turning one row's notify flag off, filtering on that flag and deleting a row by id.
 */
package com.melmelin.joyphotos.db.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnniversayDataTest {
    @Test
    public void insertQueryNotifyAndDelete() throws Exception {
        Dao<AnniversayData, Integer> dao = AnniversayData.getDao(RuntimeEnvironment.getApplication());
        // The two rows differ in their third argument; only the row that remains in the
        // notify-filtered query below counts.
        AnniversayData.insert(dao, new AnniversayData("2020/03/05", "Amy's birthday", 1));
        AnniversayData.insert(dao, new AnniversayData("2019/11/20", "Wedding", 0));
        // With false the query ignores the flag and returns both rows; the row order is not
        // assumed, so the wedding row is picked out by its message.
        List<AnniversayData> all = AnniversayData.queryAll(dao, false);
        assertEquals(2, all.size());
        AnniversayData wedding = all.get(0).getMsg().equals("Wedding") ? all.get(0) : all.get(1);

        AnniversayData.updateNotify(dao, wedding.getId(), false);
        // With true only rows whose notify flag is on come back, so after the update just the
        // other row is left.
        List<AnniversayData> notified = AnniversayData.queryAll(dao, true);
        assertEquals(1, notified.size());
        assertEquals("Amy's birthday", notified.get(0).getMsg());
        assertFalse(dao.queryForId(wedding.getId()).isNotify());

        // Deleting by id removes only that row, leaving one of the two.
        AnniversayData.deleteById(dao, wedding.getId());
        assertEquals(1, AnniversayData.queryAll(dao, false).size());
    }
}
