/*
 * Checks that CryptoManager's AES sealing round-trips, and that the AES key and iv it reports can
 * be RSA-sealed and then opened with a private key read from disk, giving back the same "key|iv"
 * text.
 */
package com.valvorix.engage.quickmobil.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoManagerTest {

    @Test
    public void aesRoundTripsAndTheKeyReachesTheServerKeyPair() throws Exception {
        CryptoManager crypto = CryptoManager.getInstance();
        // init needs the application context before any encrypt or decrypt call.
        crypto.init(RuntimeEnvironment.getApplication());

        String params = "M_CD=LGN&MPIN_PWD=123456";
        String sealed = crypto.encryptAes(params, true);
        // Sealed text must differ from the input; equal strings would mean nothing was applied.
        assertNotEquals(params, sealed);
        assertEquals(params, crypto.decryptAes(sealed, true));

        // X-API-KEY: the AES key and iv under raw/public_key, opened with the bank stand-in's key.
        String apiKey = crypto.encryptRsa(crypto.getAesKeyString() + "|" + crypto.getAesIv(), true);
        // Read relative to the working directory, so the test must run from the directory that
        // holds stubs.
        byte[] der = Files.readAllBytes(Paths.get("stubs/host/bank/private_key.der"));
        // The cipher mode and padding must match what encryptRsa uses, or doFinal fails or returns
        // garbage.
        Cipher rsa = Cipher.getInstance("RSA/None/PKCS1PADDING");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        // encryptRsa's output is URL-decoded and then Base64-decoded before RSA, so the reply it
        // builds is URL-encoded Base64 of the cipher bytes.
        String opened = new String(rsa.doFinal(Base64Codec.decode(URLDecoder.decode(apiKey, "UTF-8"))), "UTF-8");
        assertEquals(crypto.getAesKeyString() + "|" + crypto.getAesIv(), opened);
    }
}
