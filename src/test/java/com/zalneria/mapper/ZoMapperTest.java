/*
 * Tests ZoMapper turning JSON strings into ReferralDetail beans. Unknown fields are ignored,
 * referred_amount fills referredAmount, a single object maps to a one-item list, and malformed
 * JSON raises MapperException.
 */
package com.zalneria.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.zorooms.data.objects.ReferralDetail;
import com.zalneria.exceptions.MapperException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoMapperTest {

    @Test
    public void mapsAReplyIntoABeanIgnoringUnknownFields() throws Exception {
        ReferralDetail detail = ZoMapper.getInstance().map(
                "{\"code\":\"ASHA50\",\"success\":true,\"referred_amount\":50,\"unknown\":1}", ReferralDetail.class);
        assertEquals("ASHA50", detail.code);
        assertEquals(Integer.valueOf(50), detail.referredAmount);
        assertTrue(detail.success);
    }

    @Test
    public void aSingleObjectMapsAsAOneItemList() throws Exception {
        // A bare object, not an array, still yields a list holding one bean.
        List<ReferralDetail> list = ZoMapper.getInstance().mapToList("{\"code\":\"X\"}", ReferralDetail.class);
        assertEquals(1, list.size());
        assertEquals("X", list.get(0).code);
    }

    @Test(expected = MapperException.class)
    public void malformedJsonIsAMapperException() throws Exception {
        // The JSON is cut off after the key, so parsing fails, and the failure surfaces as
        // MapperException.
        ZoMapper.getInstance().map("{\"code\":", ReferralDetail.class);
    }
}
