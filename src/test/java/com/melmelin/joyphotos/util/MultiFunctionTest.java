/*
 * Checks three MultiFunction helpers: splitting a query string into a map, joining string arrays,
 * and summing the amounts of photos.
 */
package com.melmelin.joyphotos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmelin.joyphotos.db.datamodel.PhotoData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class MultiFunctionTest {
    @Test
    public void urlRequestSplitsThePayPalReturnQuery() {
        // A key with nothing after '=' still gets an entry, mapped to the empty string.
        Map<String, String> map = MultiFunction.URLRequest("token=EC-1&PayerID=P9&empty=");
        assertEquals(3, map.size());
        assertEquals("EC-1", map.get("token"));
        assertEquals("P9", map.get("PayerID"));
        assertEquals("", map.get("empty"));
    }

    @Test
    public void joinKeepsTheOrder() {
        assertArrayEquals(new String[]{"a", "b", "c"},
                MultiFunction.join(new String[]{"a"}, new String[0], new String[]{"b", "c"}));
    }

    @Test
    public void getAmoutAddsEveryPhotosCopies() {
        PhotoData one = new PhotoData("/a.jpg");
        PhotoData three = new PhotoData("/b.jpg");
        three.setAmount(3);
        // The untouched photo counts its default 1, so 1 + 3 gives 4.
        assertEquals(4, MultiFunction.getAmout(Arrays.asList(one, three)));
    }
}
