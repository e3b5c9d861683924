package com.lorvomex.smartbt;

import static com.lorvomex.smartbt.SppLink.bytes;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartBTTest {

    @Test
    public void checkBytes_acceptsGoodFrame_refusesBadLengthAndChecksum() {
        SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
        assertTrue(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF1)));
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x02, 0x08, 0x05, 0x01, 0xF0)));
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF2)));
    }
}
