/*
 * Drives the Bharat QR screens end to end by tapping and typing on `device` and then checking the
 * screen text and the customer and account JSON that the tests read back through `customer` and
 * `Ledger.account`. Payment tests build a QR text with `qr`, which appends the CRC. `picture`
 * renders that text into a PNG in the temporary folder, and `scan` points the camera at it and
 * starts Scan and Pay. Some tests edit a customer's JSON record before signing in, so the app
 * starts from that state. The last two tests construct `BharatQrParser` directly and check its
 * fields.
 */
package com.valvorix.engage.quickmobil.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidDataException;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;
import com.valvorix.engage.quickmobil.application.EApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import bank.Ledger;

/**
 * Bharat QR: registering a card, scanning and paying a QR (pictures made here with ZXing, read
 * by the camera stand-in), managing the registered cards and the history, against the bank
 * stand-in. Native graphics, so the camera's frames hold the picture's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BharatQrJobsTest extends JobTestBase {

    // QR texts up to the CRC's id and length ("6304"); qr() adds the CRC.
    /** RuPay (tag 06), Rs 180.00, an "&" in the merchant's name, a bill number the payer gives ("***"), a terminal number. */
    private static final String RUPAY = "000201010212061660701234567890125204581253033565406180.005802IN"
            + "5916ANNAPURNA & SONS6004PUNE610641100162190103***0708TID000426304";
    /** RuPay before Visa (06, 02), merchant IFSC and account (08), no amount, a 1.5 % fee (55 03, 57). */
    private static final String RUPAY_VISA_FEE = "000201010211061660701234987654320216440384770012345608"
            + "23QMBK000078900123456789052045411530335655020357031.55802IN5918GREEN LEAF GROCERS6006MUMBAI61064000016304";
    /** Mastercard only (tag 04), Rs 99.00. */
    private static final String MASTERCARD = "00020101021104165412750012345678520459995303356540599.005802IN"
            + "5911METRO SHOES6006MUMBAI61064000016304";
    /** Visa only (tag 02), Rs 75.00. */
    private static final String VISA = "00020101021102164403847700123456520454115303356540575.005802IN"
            + "5911CHAI CORNER6006MUMBAI61064000016304";

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the PNG files
     * written by `picture` do not outlive the test that made them.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** CRC-16/CCITT (0x1021, from 0xFFFF) as four upper-case hex digits. */
    private static String crc(String text) {
        // Starts from the all-ones register; the checksum is then computed over exactly the text
        // given, which includes the "6304" id and length, as the QR constants end with it.
        int crc = 0xFFFF;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Each byte goes into the high half of the 16-bit register; masking with 0xFF stops a
            // negative Java byte from sign-extending into the upper bits.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Shifts one bit at a time and XORs the polynomial when the bit pushed out was 1;
                // the & 0xFFFF keeps the int register at 16 bits.
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        // Zero-padded, so a small checksum such as 0x0A3 is written "00A3" and still fills the
        // four characters the CRC field declares.
        return String.format("%04X", crc);
    }

    private static String qr(String text) {
        // Appends the checksum of everything before it, so the result is a QR text that passes the
        // CRC check; tests that tamper with it start from this output.
        return text + crc(text);
    }

    /** A picture of a QR code holding text. */
    private String picture(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A four-module quiet zone and level M error correction at 360x360 give the camera's
        // decoder a plain, unscaled symbol.
        hints.put(EncodeHintType.MARGIN, 4);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Dark modules become black (0) and light ones white (0xFFFFFF), one image pixel
                // per matrix cell, since the image takes the matrix's own width and height.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private JsonObject account(String custId, String acIdx) {
        // The account is looked up by its index string inside the customer's record; tests edit or
        // read its BAL field directly.
        return Ledger.account(customer(custId), acIdx);
    }

    /** Logged in, on Bill Payment, Bharat QR tapped. */
    private void openBharatQr(String custId) {
        signIn(custId);
        device.tap("Bill Pay");
        device.tap("Bharat QR");
    }

    /** The camera held over a picture of text, then Scan and Pay. */
    private void scan(String text) throws Exception {
        // The camera must be pointed at the picture before Scan and Pay is tapped, because the tap
        // starts the scan.
        device.camera(picture(text));
        device.tap("btn_scan_n_pay");
    }

    @Test
    public void registersADebitCardForBharatQr() {
        // Customer 10007730 starts unregistered, so the first screen is the registration form
        // rather than the scanner.
        openBharatQr("10007730");
        assertTrue(device.screen().contains("You are not registered for Bharat QR."));
        device.tap("txtiedt_select_acc");
        device.tap("50100771234501");
        device.tap("txtiedt_debit_card");
        device.tap("6521 XXXX XXXX 3390");
        device.tap("btn_submit");
        device.tap("OK");
        device.sms();
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("Your First Card Linked Successfully With BharatQR"));
        device.tap("Ok");
        // back on Bill Payment, the registration screen gone
        assertFalse(device.screen().contains("Register Bharat QR"));
        // The single card linked by this flow is stored under card id "1".
        assertEquals("[\"1\"]", customer("10007730").get("BQR_CARDS").toString());
        device.tap("Bharat QR");
        assertTrue(device.screen().contains("btn_scan_n_pay: Scan and Pay"));
    }

    @Test
    public void scansAQrAndPaysWithARegisteredCard() throws Exception {
        // Customer 10004521 is already registered with two cards, the RuPay 6521…4410 and the
        // 4591…2231 card.
        openBharatQr("10004521");
        scan(qr(RUPAY));
        assertTrue(device.screen().contains("txt_v: ANNAPURNA & SONS"));
        // The RuPay QR asks the payer for the bill number ("***"), so a Bill Number field appears
        // and must be filled before Proceed.
        device.type("Bill Number", "2291");
        device.tap("Proceed");
        // a RuPay QR: the registered RuPay card only
        assertFalse(device.screen().contains("4591 XXXX XXXX 2231"));
        device.tap("6521 XXXX XXXX 4410");
        assertTrue(device.screen().contains("Pay ₹180.00 to ANNAPURNA & SONS with card 6521 XXXX XXXX 4410?"));
        device.tap("Ok");
        device.sms();
        device.tap("btn_otp_submit");
        String receipt = device.screen();
        assertTrue(receipt.contains("txt_payment_successfully: Payment Successful"));
        assertTrue(receipt.contains("txt_k: Bill Number\ntxt_v: 2291"));
        // Account 2 goes from 48200.00 to 48020.00, that is 48200.00 − 180.00, the QR's amount.
        assertEquals("48020.00", account("10004521", "2").get("BAL").getAsString());
        JsonObject txn = customer("10004521").getAsJsonArray("BQR_TXNS").get(0).getAsJsonObject();
        assertEquals("ANNAPURNA & SONS", txn.get("MRCNT_NAME").getAsString());
        assertEquals("180.00", txn.get("TXN_AMT").getAsString());
    }

    @Test
    public void removesARegisteredCard() {
        openBharatQr("10004521");
        device.tap("txt_img_setting");
        device.tap("Manage Cards");
        assertTrue(device.screen().contains("txt_card_number: 4591 XXXX XXXX 2231"));
        // Deletes the first card in the list, the 4591…2231 card asserted just above.
        device.tap("im_delete");
        device.tap("Yes");
        assertTrue(device.screen().contains("Card 4591 XXXX XXXX 2231 is removed from Bharat QR."));
        device.tap("Ok");
        device.tap("Manage Cards");
        assertFalse(device.screen().contains("4591 XXXX XXXX 2231"));
        assertTrue(device.screen().contains("txt_card_number: 6521 XXXX XXXX 4410"));
        // Removing the 4591 card leaves only card id "4", so that card was stored as id "1".
        assertEquals("[\"4\"]", customer("10004521").get("BQR_CARDS").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void theHistoryLoadsPageByPageUntilAnEmptyPage() {
        openBharatQr("10004521");
        List<String> asked = new ArrayList<>();
        // Records the query string of every request the app sends after this point, so the
        // assertion can count history-page requests.
        EApp.httpClient = EApp.httpClient.newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().query());
            return chain.proceed(chain.request());
        }).build();
        device.tap("img_statement");
        // rows 1-5, 6-7, then an empty page, after which the app asks no more
        assertEquals(3, Collections.frequency(asked, "M_CD=BQR_TX_LST"));
        String screen = device.screen();
        // seven payments, five a page: both pages once each, newest first
        assertEquals(7, screen.split("txt_acc_type: Paid to ").length - 1);
        // CITY MEDICOS is expected exactly twice among the seven rows; a page appended twice would
        // raise that count.
        assertEquals(2, screen.split("Paid to CITY MEDICOS").length - 1);
        // Checks ordering: the ₹412.50 row must appear above the ₹836.75 row on screen.
        assertTrue(screen.indexOf("₹412.50") < screen.indexOf("₹836.75"));
        assertTrue(screen.contains("txt_date: 18/11/2026"));
        // one divider between rows, however many pages came
        assertEquals(1, ((RecyclerView) device.find("reclv_transfer_history")).getItemDecorationCount());
    }

    @Test
    public void aBadChecksumAndABadAmountGetTheScanScreensMessages() throws Exception {
        openBharatQr("10004521");
        String good = qr(RUPAY);
        // Keeps the text but replaces its last four characters, the CRC, with "1234", so the
        // checksum check rejects it.
        scan(good.substring(0, good.length() - 4) + "1234");
        assertTrue(device.screen().contains("message: Invalid QR"));
        device.tap("OK");
        // Leaves the scan screen and returns to Bharat QR for a second scan.
        device.back();
        device.tap("Bharat QR");
        // The amount field "5406180.00" becomes "54030.0", tag 54 with length 03 and value "0.0";
        // the CRC is recomputed so only the amount is at fault.
        scan(qr(RUPAY.replace("5406180.00", "54030.0")));
        assertTrue(device.screen().contains("message: Invalid Amount..."));
        // OK scans again: the camera now sees a good QR
        device.camera(picture(good));
        device.tap("OK");
        assertTrue(device.screen().contains("txtHeading: Review"));
    }

    @Test
    public void withoutTheCameraPermissionTheScanIsRefused() {
        openBharatQr("10004521");
        device.tap("btn_scan_n_pay");
        // Before the permission is answered, the rationale text must not be on screen yet.
        assertFalse(device.screen().contains("If you reject permission"));
        device.deny();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        assertTrue(device.screen().contains("If you reject permission,you can not use this service"));
    }

    @Test
    public void theCardsOfferedFollowTheQrsCardTags() throws Exception {
        openBharatQr("10004521");
        // RuPay before Visa: both kinds of card
        scan(qr(RUPAY_VISA_FEE));
        // The merchant IFSC from tag 08 is shown among the review rows.
        assertTrue(device.screen().contains("txt_v: QMBK0000789"));
        // This QR has no amount, so the payer types 600.
        device.type("Transaction Amount", "600");
        device.tap("Proceed");
        assertTrue(device.screen().contains("txt_card_number: 4591 XXXX XXXX 2231"));
        assertTrue(device.screen().contains("txt_card_number: 6521 XXXX XXXX 4410"));
        // the fee is 1.5 % of the amount the payer gave
        device.tap("4591 XXXX XXXX 2231");
        // 600 plus 1.5 % of 600 (9.00) gives the ₹609.00 in the confirmation.
        assertTrue(device.screen().contains("Pay ₹609.00 to GREEN LEAF GROCERS"));
        device.tap("Ok");
        // Mastercard only (tag 04): no card of that kind, and the user is told so
        device.tap("Dashboard");
        device.tap("Bill Pay");
        device.tap("Bharat QR");
        scan(qr(MASTERCARD));
        device.tap("Proceed");
        // Customer 10004521 has no Mastercard among its cards, so the card list is empty and the
        // app says so.
        assertTrue(device.screen().contains("message: No Cards Available!"));
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void aPaymentNeedsTheBalanceAndTheRightOtp() throws Exception {
        // A balance of 150.00, below the QR's 180.00, forces the insufficient-balance message for
        // account 2.
        account("10004521", "2").addProperty("BAL", "150.00");
        openBharatQr("10004521");
        scan(qr(RUPAY));
        device.type("Bill Number", "2291");
        device.tap("Proceed");
        device.tap("6521 XXXX XXXX 4410");
        assertTrue(device.screen().contains("The balance of account 50200234567892 is not enough for ₹180.00."));
        device.tap("Ok");
        // Restores the balance so that tapping the same card again gets past the balance check.
        account("10004521", "2").addProperty("BAL", "48200.00");
        device.tap("6521 XXXX XXXX 4410");
        device.tap("Ok");
        // the request was made again: the QR's rows, and the bill number given, once
        String confirm = device.screen().split("txtHeading: OTP")[1];
        assertEquals(1, confirm.split("Terminal Number").length - 1);
        assertTrue(confirm.contains("txt_k: Bill Number\ntxt_v: 2291"));
        // Types whichever of "000000" and "111111" differs from the last OTP sent, so the entry is
        // always wrong.
        device.type("txtiedt_otp", "000000".equals(device.lastOtp()) ? "111111" : "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        // A rejected OTP leaves the balance at 48200.00 and adds no payment; the customer's seven
        // existing Bharat QR payments remain the only ones.
        assertEquals("48200.00", account("10004521", "2").get("BAL").getAsString());
        assertEquals(7, customer("10004521").getAsJsonArray("BQR_TXNS").size());
    }

    @Test
    public void registeringNeedsACardPickedAndTheRightOtp() {
        openBharatQr("10007730");
        // Submitting with no account or card chosen gets the form's own message before any OTP is
        // sent.
        device.tap("btn_submit");
        assertTrue(device.screen().contains("Please choose an account and one of its debit cards."));
        device.tap("Ok");
        device.tap("txtiedt_select_acc");
        device.tap("50100771234501");
        device.tap("txtiedt_debit_card");
        device.tap("6521 XXXX XXXX 3390");
        device.tap("btn_submit");
        device.tap("OK");
        // Guaranteed to be wrong, as in the payment test; registration must then leave BHARAT_QR
        // at "N".
        device.type("txtiedt_otp", "000000".equals(device.lastOtp()) ? "111111" : "000000");
        device.tap("btn_otp_submit");
        assertTrue(device.screen().contains("The OTP you entered is incorrect."));
        assertEquals("N", customer("10007730").get("BHARAT_QR").getAsString());
    }

    @Test
    public void removingTheLastCardTurnsBharatQrOff() {
        // Drops one of the customer's two cards before signing in, so the card deleted below is
        // the last one.
        customer("10004521").getAsJsonArray("BQR_CARDS").remove(0);
        openBharatQr("10004521");
        device.tap("txt_img_setting");
        device.tap("Manage Cards");
        device.tap("im_delete");
        device.tap("Yes");
        assertTrue(device.screen().contains("Register a card to pay with Bharat QR again."));
        device.tap("Ok");
        device.tap("Dashboard");
        device.tap("Bill Pay");
        device.tap("Bharat QR");
        assertTrue(device.screen().contains("You are not registered for Bharat QR."));
        // Deleting the last card sets the customer's BHARAT_QR flag back to "N", and the app shows
        // the registration screen again.
        assertEquals("N", customer("10004521").get("BHARAT_QR").getAsString());
    }

    @Test
    public void theParserReadsTheCardTagsMerchantAccountAndFees() throws Exception {
        BharatQrParser both = new BharatQrParser(qr(RUPAY_VISA_FEE));
        // Both card tags are present (06 for RuPay, then 02 for Visa), and the parser reports them
        // as "VR".
        assertEquals("VR", both.tagFlags);
        assertEquals("QMBK0000789", both.ifscCode);
        // IFSC and account number are read from the merchant account field, tag 08.
        assertEquals("001234567890", both.accountNumber);
        // a percentage fee with no amount: the fee holds the percentage, flagged for the bank
        assertEquals("1.5", both.convenienceFee);
        assertEquals("Y", both.convenienceFeeFlag);
        // With no amount tag, the first field the payer must fill is the transaction amount.
        assertEquals("Transaction Amount", both.getMissingFields().get(0).getKey());

        // Cuts the trailing "6304" so new fields can be inserted and the CRC id re-added at the
        // end before `qr` computes the checksum.
        String visa = VISA.substring(0, VISA.length() - 4);
        // Adds tag 55 with "03" and tag 57 with "10" before the country field; 10 % of the Visa
        // QR's 75.00 gives the 7.5 fee, flagged "N" because the amount is known.
        BharatQrParser percent = new BharatQrParser(qr(visa.replace("5802IN", "550203570210" + "5802IN") + "6304"));
        assertEquals("7.5", percent.convenienceFee);
        assertEquals("N", percent.convenienceFeeFlag);
        // Tag 55 "02" with tag 56 holding "10.999" is a fixed fee; the parser keeps two decimals
        // by cutting the third, giving "10.99" rather than "11.00".
        BharatQrParser fixed = new BharatQrParser(qr(visa.replace("5802IN", "5502025606" + "10.999" + "5802IN") + "6304"));
        assertEquals("10.99", fixed.convenienceFee);
        // Tag 55 "01" carries no fee value, so the fee stays null and the payer is asked for it as
        // the first missing field.
        BharatQrParser typed = new BharatQrParser(qr(visa.replace("5802IN", "550201" + "5802IN") + "6304"));
        assertEquals(null, typed.convenienceFee);
        assertEquals("Convenience Fee", typed.getMissingFields().get(0).getKey());
    }

    @Test(expected = BharatQrInvalidDataException.class)
    public void aRupayQrNeedsTheRupeeCurrency() throws Exception {
        // Changes only the currency field's value from 356 to another code and recomputes the CRC,
        // so the parser's currency rule for RuPay is what throws.
        new BharatQrParser(qr(RUPAY.replace("5303356", "5303840")));
    }
}
