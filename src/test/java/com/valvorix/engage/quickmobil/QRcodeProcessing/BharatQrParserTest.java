/*
 * Checks that BharatQrParser accepts a well-formed RuPay QR string and reads its merchant, amount
 * and fields, and that it refuses a bad checksum, an unknown first tag, a zero amount and a
 * convenience fee with no percentage, each by its own exception type. Every refusal case builds
 * the parser directly in the constructor call, so an exception must come from construction itself.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvorix.engage.quickmobil.utils.keyvalue.KeyValueEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BharatQrParserTest {

    // RuPay QR: card tag 06, category, currency 356, amount, merchant, city, pin code, a bill
    // number left for the payer ("***"), then the CRC-16/CCITT of all before it.
    private static final String VALID = "000201010212061660701234123412345204541153033565406250.005802IN"
            + "5908TEA SHOP6006MUMBAI610640000162070103***6304F72D";

    @Test
    public void readsAValidQr() throws Exception {
        BharatQrParser parser = new BharatQrParser(VALID);
        // parsed must be true after construction; the exception tests rely on construction
        // throwing rather than leaving parsed false.
        assertTrue(parser.parsed);
        assertEquals("TEA SHOP", parser.merchantName);
        assertEquals("250.00", parser.amount);
        assertEquals("R", parser.tagFlags);
        // The pin code field's key is "Merchant City Pincode", so a change to that label fails
        // here.
        assertTrue(keys(parser.getFields()).contains("Merchant City Pincode"));
        // Missing fields are the ones whose value is "***"; VALID has only the bill number left
        // open, so the list prints as exactly one key.
        assertEquals("[Bill Number]", keys(parser.getMissingFields()).toString());
    }

    @Test(expected = BharatQrInvalidChecksum.class)
    public void refusesABadChecksum() throws Exception {
        // Only the merchant name changes while the trailing checksum is kept, so the checksum no
        // longer matches the data before it.
        new BharatQrParser(VALID.replace("TEA SHOP", "TEA SHIP"));
    }

    @Test(expected = BharatQrInvalidTagException.class)
    public void refusesAnUnknownFirstTag() throws Exception {
        // The string opens with tag 99 instead of the 00 that VALID starts with.
        new BharatQrParser("9902AB6304BE5C");
    }

    @Test(expected = BharatQrInvalidAmountException.class)
    public void refusesAZeroRupayAmount() throws Exception {
        // Same as VALID except that the amount field holds 0.0 instead of 250.00, and the trailing
        // checksum differs from VALID's.
        new BharatQrParser("0002010102120616607012341234123452045411530335654030.05802IN"
                + "5908TEA SHOP6006MUMBAI610640000162070103***6304618F");
    }

    @Test(expected = BharatQrInvalidDataException.class)
    public void refusesAFixedConvenienceFeeWithoutItsPercentage() throws Exception {
        // VALID with 550203 inserted after the amount and no further fee field following it.
        new BharatQrParser("000201010212061660701234123412345204541153033565406250.005502035802IN"
                + "5908TEA SHOP6006MUMBAI610640000162070103***6304DD48");
    }

    /**
     * Collects getKey of each entry in list order, so toString yields a bracketed, comma-separated
     * list of keys.
     */
    private static List<String> keys(List<KeyValueEntry> entries) {
        List<String> keys = new ArrayList<>();
        for (KeyValueEntry entry : entries) {
            keys.add(entry.getKey());
        }
        return keys;
    }
}
