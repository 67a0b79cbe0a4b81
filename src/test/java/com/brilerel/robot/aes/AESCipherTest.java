package com.brilerel.robot.aes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The robot hotspot exchange: the app reads replies with its fixed key, whatever key it sends with. */
@RunWith(RobolectricTestRunner.class)
public class AESCipherTest {
    @Test
    public void repliesReadBackWithTheFixedKeyOnly() throws Exception {
        String reply = AESCipher.aesEncryptString("{\"DEVICE_ID\":\"aabbccddee03\"}", AESCipher.genKEY());
        assertEquals("{\"DEVICE_ID\":\"aabbccddee03\"}", AESCipher.aesDecryptString(reply));
        String sent = AESCipher.aesEncryptString("{\"ACK\":\"OK\"}", "KEY_PREFIXDDEE03");
        assertNotEquals(reply, sent);
        try {
            assertNotEquals("{\"ACK\":\"OK\"}", AESCipher.aesDecryptString(sent));
        } catch (GeneralSecurityException expected) {
            // bad padding: the other key does not read it
        }
    }
}
