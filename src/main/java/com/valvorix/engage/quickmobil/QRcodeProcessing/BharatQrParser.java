/*
 * Parses a payment QR string made of two-digit tag ids, two-digit lengths and values, checks its
 * trailing CRC, and collects merchant, amount and fee data into display lists. The constructor
 * does all the work. It checks the length and checksum, then parseTag walks the string recursively
 * while readTagId and readTagValue move the shared offset cursor and each tag sets flags and
 * fields. After the walk it enforces extra rules when tag 06 was seen, derives the convenience fee
 * in postProcess, and walks the tag 62 value with its own cursor, dataOffset, through
 * parseDataTag.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

import android.text.TextUtils;
import android.util.Log;

import com.valvorix.engage.quickmobil.utils.crc.Crc16;
import com.valvorix.engage.quickmobil.utils.keyvalue.KeyValueEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An instance is single-use: the cursors, flags and lists are set up fresh for each object and
 * nothing resets them, so each QR string needs a new parser.
 */
public class BharatQrParser {

    private static final String TAG = "a";

    /**
     * Ids that readTagId accepts as recognized. Any other all-digit id is stored in unknownTags
     * and handled as the "" placeholder, so its value is skipped but still written to the
     * breakdown. The first tag of the string is checked against isValidTag instead of this list.
     */
    private String[] knownTags = {
            "00",
            "01", // -- QR Type
            "02", // -- Merchant Card Account
            "04", // -- Merchant Card Account
            "06", // -- Rupay Merchant Card Account
            "11", // -- Merchant Card Account
            "08", // -- Merchant IFSC And Account Number
            "52", // -- Merchant Category Code
            "53", // -- Transaction Currency
            "54", // -- Transaction Amount
            "55", // -- Indicator - Tip Or Convenience Fee
            "56", // -- Value Of Convenience Fee Fixed
            "57", // -- Value Of Convenience Fee Percent
            "58", // -- Country Code
            "59", // -- Merchant Name
            "60", // -- Merchant City Name
            "61", // -- Merchant City Pin Code
            "62", // -- Additional Data Field Template
            "63", // -- CRC
            ""};

    /**
     * Read position inside additionalData. It only moves forward: two characters for the subtag
     * id, two for the length, then the value length.
     */
    private int dataOffset = 0;
    /**
     * Readable dump with one line per tag as id, two-digit length and value, for example "59 04
     * Shop". Subtag lines are indented and end with " DATA [62]".
     */
    private StringBuilder breakdown = new StringBuilder("\n");
    /**
     * Raw ids of unrecognized tags and subtags in the order met, with duplicates kept.
     * readTagValue and readDataValue take the last entry as the name of the tag being read, so an
     * id must be added here before its value is read.
     */
    private List<String> unknownTags = new ArrayList<>();
    /**
     * Linear scan. It is only called with the two-character ids read by readTagId.
     */
    private boolean isKnownTag(String tag) {
        for (String knownTag : knownTags) {
            if (knownTag.equals(tag)) return true;
        }
        return false;
    }

    public String getBreakdown() {
        return breakdown.toString();
    }
    /**
     * Returns the live list, so the caller sees the same object the parser filled.
     */
    public List<String> getUnknownTags() { return unknownTags; }

    /**
     * Recognized subtag ids inside the tag 62 value. Unknown all-digit ids after the first become
     * "" and are stored in unknownTags.
     */
    private String[] knownDataTags = {
            "01", // -- Bill Number
            "02", // -- Mobile Number
            "03", // -- Store ID
            "04", // -- Loyalty Number
            "05", // -- Reference Number
            "06", // -- Consumer Number
            "07", // -- Terminal Number
            "08", // -- Purpose Number
            ""};

    private boolean isKnownDataTag(String tag) {
        for (String knownDataTag : knownDataTags) {
            if (knownDataTag.equals(tag)) return true;
        }
        return false;
    }

    /**
     * Set as the last constructor step. Every failure throws before this point, so any instance a
     * caller holds has it set to true.
     */
    public boolean parsed = false;
    /**
     * Read position in qrString, shared by readTagId, nextTagLength and readTagValue. While
     * parseTag handles a tag, offset points at that tag's id until readTagValue moves it past the
     * value.
     */
    private int offset = 0;
    /**
     * Counts occurrences of tags 00, 08, 52, 53, 58, 59, 60 and 61, so a repeated tag counts
     * twice. Only toString reads it.
     */
    private int mandatoryFieldCount = 0;
    /**
     * Tag 00 sets avaIndicator and tag 01 sets avaInitiation. The Rupay checks in the constructor
     * end up requiring tag 01.
     */
    private boolean avaIndicator = false;
    private boolean avaInitiation = false;
    private String qrType = "";
    private boolean hasTag02 = false;
    private boolean hasTag04 = false;
    /**
     * Set when tag 06 is parsed. Tags 52, 53 and 54 and the subtag limits test it when they are
     * read, so their Rupay rules apply only if 06 comes earlier in the string.
     */
    private boolean isRupay = false;
    private boolean hasTag11 = false;
    /**
     * hasMerchantCategory and hasCurrencyCode are set only when tags 52 and 53 appear after tag
     * 06.
     */
    private boolean hasMerchantCategory = false;
    private boolean hasCurrencyCode = false;
    /**
     * Becomes "Y" only for tip indicator 03 without an amount. In that case convenienceFee holds
     * the raw percentage rather than a computed fee.
     */
    public String convenienceFeeFlag = "N";
    private List<String> merchantTypes = new ArrayList<>();
    /**
     * Cleared when a merchant account value is over 16 characters (over 15 for tag 11). Only the
     * Rupay checks act on it.
     */
    private boolean validMpan = true;
    /**
     * False when a Rupay merchant category code is shorter than four characters.
     */
    private boolean validMcc = true;
    /**
     * False when a Rupay currency code is not exactly "356".
     */
    private boolean validTcc = true;
    public String ifscCode = null;
    public String accountNumber = null;

    /**
     * merchantCards keeps the raw account values. maskedCards holds the same values at the same
     * index, with the first four characters replaced by XXXX.
     */
    private List<String> merchantCards = new ArrayList<>();
    private List<String> maskedCards = new ArrayList<>();
    /**
     * Full tag text including id and length, for example "0204abcd" for a four-character value.
     */
    private String wholeTag02 = null;
    private String wholeTag04 = null;
    private String wholeTag06 = null;
    private String wholeTag11 = null;
    private String merchantCategoryCode = null;
    private String currencyCode = null;
    private String countryCode = null;
    public String amount = null;
    public String tipIndicator = null;
    /**
     * Tag 56 value cut to two decimal places. For tip indicator 02, postProcess uses it as the
     * fee.
     */
    private String truncatedAmount = null;
    private String convenienceFeePercent = null;
    public String convenienceFee = null;
    public String merchantName = null;
    public String merchantCity = null;
    public String merchantPincode = null;
    private String additionalData = null;
    private String checksum = null;
    /**
     * Sum of subtag value lengths only, not their ids or length digits. For Rupay codes it may not
     * exceed 99.
     */
    private int subTagLengthTotal = 0;

    /**
     * Entries for display, in parse order. The amount entry carries the "currency" flag.
     */
    private List<KeyValueEntry> fields = new ArrayList<>();
    /**
     * Entries the QR leaves open: a missing amount, the fee for tip indicator 01, and subtags
     * whose value is "***".
     */
    private List<KeyValueEntry> missingFields = new ArrayList<>();

    /**
     * Built from tags 02 and 06, so it is "", "V", "R" or "VR".
     */
    public String tagFlags = "";

    public String qrString;

    /**
     * Id of the top-level tag being handled, or "" for an unrecognized one.
     */
    private String currentTag;
    /**
     * Same as currentTag but for subtags. It stays null when tag 62 is absent, and that skips
     * parseDataTag.
     */
    private String currentDataTag;

    public List<KeyValueEntry> getFields() {
        return fields;
    }
    public List<KeyValueEntry> getMissingFields() {
        return missingFields;
    }
    /**
     * Multi-line debug summary of the parsed values, listing both the raw and the masked merchant
     * cards.
     */
    @Override
    public String toString() {
        return '\n' +
                "QR Type "+qrType+'\n'+
                "Mandatory Field "+mandatoryFieldCount+'\n'+
                "Ava Indicator "+avaIndicator+" Ava Initiation "+avaInitiation+'\n'+
                "Currency Code: "+currencyCode+" Country Code: " + " " + countryCode+'\n'+'\n'+
                "Merchant: "+ merchantName+" "+ merchantCity +"-"+ merchantPincode+'\n'+
                "IFSC: "+ ifscCode +" Account Number: " + " " + accountNumber +'\n'+
                "Merchant types  " +merchantTypes+'\n'+
                "Merchant Cards "+merchantCards+'\n'+
                "Masked Merchant Cards "+maskedCards+'\n'+'\n'+
                "Amount "+ amount +'\n'+
                "Tip Indicator "+tipIndicator + " Convenience Fee " + convenienceFee +'\n'+
                "Additional Data "+additionalData +" Checksum " + checksum;
    }

    public BharatQrParser(String qr) throws BharatQrInvalidAmountException, BharatQrInvalidChecksum, BharatQrInvalidDataException, BharatQrInvalidTagException, BharatQrInvalidTagLengthException {
        this.qrString = qr;
        // Here parsed is false and offset is 0, so this only demands at least three characters. A
        // null string throws NullPointerException here.
        if(!isValidData()){
            Log.d(TAG, "BharatQr isValidData returns false...");
            throw new BharatQrInvalidDataException();
        }

        // Checked before any tag is read, so a string whose last four characters do not match is
        // rejected without partial parsing.
        if(!isValidCrc()) {
            Log.d(TAG, "BharatQr isValidCrc returns false...");
            throw new BharatQrInvalidChecksum("Checksum mismatch");
        }

        // The first id is used as is rather than through readTagId. It must therefore pass
        // isValidTag, while later ids go through isKnownTag.
        currentTag = qrString.substring(offset, offset + 2);

        if (!isValidTag()) {
            Log.d(TAG, "BharatQr isValidTag returns false...");
            throw new BharatQrInvalidTagException(currentTag);
        }
        Log.i(TAG, "processTags: currentTag: " + currentTag);
        // Walks every tag to the end of the string. Each parseTag call handles one tag and
        // recurses for the next.
        parseTag();

        // Runs after the walk because it depends on flags gathered from all tags. Tag 00 alone
        // fails the avaInitiation check, and having neither 00 nor 01 fails in the else branch, so
        // tag 01 is required. After that come the account-length check, the category code and its
        // presence after 06, and the currency and its presence after 06.
        if(isRupay){
            if(avaInitiation || avaIndicator){
                if(!avaInitiation){
                    Log.d(TAG, "BharatQr isAvaInitiation is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!validMpan){
                    Log.d(TAG, "BharatQr validMPan is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!validMcc){
                    Log.d(TAG, "BharatQr validMCC is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!hasMerchantCategory){
                    Log.d(TAG, "BharatQr isMerchantCategoryCode is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!validTcc){
                    Log.d(TAG, "BharatQr validTCC is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!hasCurrencyCode){
                    Log.d(TAG, "BharatQr isCurrencyCode is false...");
                    throw new BharatQrInvalidDataException();
                }else if(!isRupay){
                    Log.d(TAG, "BharatQr isRupay is false...");
                    throw new BharatQrInvalidDataException();
                }
            }else {
                Log.d(TAG, "BharatQr isAva and isAvaInitiation is false...");
                throw new BharatQrInvalidDataException();
            }
        }

        // Without this guard, postProcess would call Double.parseDouble on a null percentage,
        // which throws NullPointerException.
        if ("03".equalsIgnoreCase(tipIndicator) && !TextUtils.isEmpty(amount) && convenienceFeePercent == null) {
            Log.d(TAG, "BharatQr convenienceFeePercent is missing...");
            throw new BharatQrInvalidDataException();
        }

        // Runs before the subtag walk, so in missingFields the amount and fee entries come before
        // any subtag entries.
        postProcess();

        if (additionalData != null) {
            Log.d(TAG, "processTags: extData: " + additionalData);
            Log.d(TAG, "processTags: dataLength: " + dataOffset);
            // dataOffset is still 0, so this requires tag 62 to hold at least two characters. An
            // empty value with length 00 is rejected.
            if (dataOffset + 2 > additionalData.length()) {
                throw new BharatQrInvalidTagException(additionalData);
            }
            // Like the first top-level tag, the first subtag id is used raw and must be 01 to 08.
            // An unknown first subtag fails here, while later unknown ones are accepted as "".
            currentDataTag = additionalData.substring(dataOffset, dataOffset + 2);
            Log.d(TAG, "processTags: currentDataTag: " + currentDataTag);
            if (!isValidDataTag()) {
                Log.d(TAG, "processTags: !!!isValidDataTag: " + isValidDataTag());
                throw new BharatQrInvalidTagException(currentDataTag);
            }
        }

        if (currentDataTag != null) {
            parseDataTag();
        }

        parsed = true;
    }

    /**
     * Handles currentTag with offset at its id and leaves offset just past the value, then reads
     * the next id and recurses until the string is used up; the recursion depth equals the tag
     * count. A repeated tag overwrites single-value fields and appends again to the lists.
     */
    private void parseTag() throws BharatQrInvalidAmountException, BharatQrInvalidTagException, BharatQrInvalidTagLengthException {
        switch (currentTag) {
            case "00":
                mandatoryFieldCount += 1;
                avaIndicator = true;
                readTagValue();
                break;
            case "01":
                avaInitiation = true;
                qrType = readTagValue();
                break;
            case "02":
                hasTag02 = true;
                // V goes first, so a QR with tags 02 and 06 gives "VR" whatever their order.
                tagFlags = "V" + tagFlags;
                merchantTypes.add(currentTag);
                // offset still points at the tag id. beginIndex plus 4 (id and length digits) plus
                // the value length therefore spans the whole tag, which becomes wholeTag02.
                int beginIndex = offset;
                String merchantAccountInfo02 = readTagValue();
                int endIndex = beginIndex + 4 + merchantAccountInfo02.length();
                // Over 16 characters only clears validMpan. Under 4 throws before substring(4)
                // runs. For example, "4111111111111111" is masked as "XXXX111111111111".
                if(merchantAccountInfo02.length() > 16){
                    validMpan = false;
                }
                if(merchantAccountInfo02.length() < 4){
                    throw new BharatQrInvalidTagLengthException(currentTag);
                }
                merchantCards.add(merchantAccountInfo02);
                String maskedTag02 = "XXXX" + merchantAccountInfo02.substring(4,merchantAccountInfo02.length());
                maskedCards.add(maskedTag02);
                wholeTag02 = qrString.substring(beginIndex,endIndex);
                Log.d(TAG, "Whole op tag 02 == "+wholeTag02);
                break;
            case "04":
                hasTag04 = true;
                merchantTypes.add(currentTag);
                // Same layout and limits as tag 02, stored in wholeTag04.
                int beginInd04 = offset;
                String merchantAccountInfo04 = readTagValue();
                int endInd04 = beginInd04 + 4 + merchantAccountInfo04.length();
                if(merchantAccountInfo04.length() > 16){
                    validMpan = false;
                }
                if(merchantAccountInfo04.length() < 4){
                    throw new BharatQrInvalidTagLengthException(currentTag);
                }
                merchantCards.add(merchantAccountInfo04);
                String maskedTag04 = "XXXX" + merchantAccountInfo04.substring(4,merchantAccountInfo04.length());
                maskedCards.add(maskedTag04);
                wholeTag04 = qrString.substring(beginInd04,endInd04);
                Log.d(TAG, "Whole op tag 04 == "+wholeTag04);
                break;
            case "06":
                isRupay = true;
                tagFlags += "R";
                merchantTypes.add(currentTag);
                // Same layout and limits as tag 02. This tag also switches on the Rupay rules for
                // every tag read after it.
                int beginInd06 = offset;
                String merchantAccountInfo06 = readTagValue();
                int endInd06 = beginInd06 + 4 + merchantAccountInfo06.length();
                if(merchantAccountInfo06.length() > 16){
                    validMpan = false;
                }
                if(merchantAccountInfo06.length() < 4){
                    throw new BharatQrInvalidTagLengthException(currentTag);
                }
                merchantCards.add(merchantAccountInfo06);
                String maskedTag06 = "XXXX" + merchantAccountInfo06.substring(4,merchantAccountInfo06.length());
                maskedCards.add(maskedTag06);
                wholeTag06 = qrString.substring(beginInd06,endInd06);
                Log.d(TAG, "Whole op tag 06 == "+wholeTag06);
                break;
            case "08":
                mandatoryFieldCount += 1;
                String merchantAccountInfo08 = readTagValue();
                // The first eleven characters (the IFSC) become ifscCode and the rest is the account
                // number. An 11-character value gives an empty account number.
                if(merchantAccountInfo08.length() < 11){
                    throw new BharatQrInvalidTagLengthException(currentTag);
                }
                ifscCode = merchantAccountInfo08.substring(0,11);
                Log.d(TAG, "Whole op tag 009 == "+merchantAccountInfo08);
                accountNumber = merchantAccountInfo08.substring(11,merchantAccountInfo08.length());

                fields.add(KeyValueEntry.withKeyValue("Merchant IFSC", ifscCode));
                fields.add(KeyValueEntry.withKeyValue("Merchant Account", accountNumber));
                break;
            case "11":
                hasTag11 = true;
                merchantTypes.add(currentTag);
                // Same as tag 02, except that the upper limit for validMpan is 15 characters.
                int beginInd11 = offset;
                String merchantAccountInfo11 = readTagValue();
                int endInd11 = beginInd11 + 4 + merchantAccountInfo11.length();
                if(merchantAccountInfo11.length() > 15){
                    validMpan = false;
                }
                if(merchantAccountInfo11.length() < 4){
                    throw new BharatQrInvalidTagLengthException(currentTag);
                }
                merchantCards.add(merchantAccountInfo11);
                String maskedTag11 = "XXXX" + merchantAccountInfo11.substring(4,merchantAccountInfo11.length());
                maskedCards.add(maskedTag11);
                wholeTag11 = qrString.substring(beginInd11,endInd11);
                Log.d(TAG, "Whole op tag 11 == "+wholeTag11);
                break;
            case "52":
                mandatoryFieldCount += 1;
                merchantCategoryCode = readTagValue();
                // isRupay reflects only the tags read so far, so a 52 placed before 06 is not
                // checked.
                if(isRupay){
                    hasMerchantCategory = true;
                    if(merchantCategoryCode.length() < 4){
                        validMcc = false;
                    }
                }
                Log.d(TAG, "merchantCategoryCode : "+ merchantCategoryCode);
                Log.d(TAG, "merchantCategoryCode.length() : "+ merchantCategoryCode.length());
                break;
            case "53":
                mandatoryFieldCount += 1;
                currencyCode = readTagValue();
                if(isRupay) {
                    hasCurrencyCode = true;
                    // Exact string comparison: only "356" keeps validTcc true.
                    if (!currencyCode.equals("356")) {
                        Log.d(TAG, "currencyCode Inside if..." + currencyCode.equals("356"));
                        validTcc = false;
                    }
                }
                Log.d(TAG, "currencyCode : "+ currencyCode);
                break;
            case "54":
                amount = readTagValue();
                Log.d(TAG, "processTag amount : "+ amount);
                // Exact string comparison, so only "0.0" is rejected; "0" or "0.00" pass.
                if(isRupay && amount.equals("0.0")){
                    Log.d(TAG, "processTag amount is 0.0 ");
                    throw new BharatQrInvalidAmountException();
                }
                if (!TextUtils.isEmpty(amount)) {
                    fields.add(KeyValueEntry.withKeyValueFlag("Transaction Amount", amount, "currency"));
                }
                break;
            case "55":
                // The value is only stored here. postProcess decides what it means.
                tipIndicator = readTagValue();
                if(tipIndicator.equalsIgnoreCase("01")){

                }else if(tipIndicator.equalsIgnoreCase("02")){

                }else if(tipIndicator.equalsIgnoreCase("03")){

                }
                break;
            case "56":
                truncatedAmount = readTagValue();
                Log.d(TAG, "Amount == "+truncatedAmount);
                // keep at most two decimal places
                if(truncatedAmount.contains(".")) {
                    // For example, "12.3456" splits into "12" and "3456" and becomes "12.34".
                    // Digits are dropped, not rounded, so "5.678" becomes "5.67". "12." yields a
                    // single part and stays unchanged.
                    String parts[] = truncatedAmount.split("\\.");
                    if (parts.length > 1 && parts[1].length() > 2) {
                        String twoDecimals = parts[1].substring(0, 2);
                        truncatedAmount = parts[0] + "." + twoDecimals;
                    }
                }
                break;
            case "57":
                // Kept as text. postProcess parses it as a number only for tip indicator 03 with
                // an amount.
                convenienceFeePercent = readTagValue();
                break;
            case "58":
                mandatoryFieldCount += 1;
                countryCode = readTagValue();
                break;
            case "59":
                mandatoryFieldCount += 1;
                merchantName = readTagValue();
                fields.add(KeyValueEntry.withKeyValue("Merchant Name", merchantName));
                break;
            case "60":
                mandatoryFieldCount += 1;
                merchantCity = readTagValue();
                fields.add(KeyValueEntry.withKeyValue("Merchant City", merchantCity));
                break;
            case "61":
                mandatoryFieldCount += 1;
                merchantPincode = readTagValue();
                fields.add(KeyValueEntry.withKeyValue("Merchant City Pincode", merchantPincode));
                break;
            case "62":
                // Raw subtag string. It is walked after postProcess by parseDataTag using
                // dataOffset.
                additionalData = readTagValue();
                Log.d(TAG, "Additional Data == "+additionalData);
                Log.d(TAG, "Additional Data extData.length() == "+additionalData.length());
                break;
            case "63":
                // isValidCrc takes its checksum from the last four characters of the string, not
                // from this field.
                checksum = readTagValue();
                Log.d(TAG, "CRC == "+checksum);
                break;
            case "":
                // Placeholder for ids readTagId did not recognize. Reading the value moves offset
                // past it so the walk can continue.
                readTagValue();
                break;
            default:
                break;
        }

        // A single leftover character makes this true, and then readTagId throws
        // BharatQrInvalidTagException.
        if(hasMoreTags()){
            readTagId();
            parseTag();
        }
    }

    /**
     * Turns the tip indicator and fee tags into fee fields or missing entries. It runs once, after
     * the full tag walk, so the amount, fee and percentage are all known.
     */
    private void postProcess() {
        // An absent or empty amount is listed with an empty value and the currency flag, so it
        // still shows up as a field to fill.
        if(TextUtils.isEmpty(amount)) {
            Log.d(TAG, "postProcess: amount is empty : "+ amount);
            missingFields.add(KeyValueEntry.withKeyValueFlag("Transaction Amount", "", "currency"));
        }

        if(!TextUtils.isEmpty(tipIndicator)){
            Log.d(TAG, "postProcess: tipIndicator is not empty "+tipIndicator);
            // Indicator 01 fixes no fee value, so only the key goes to missingFields.
            if(tipIndicator.equalsIgnoreCase("01")){
                missingFields.add(KeyValueEntry.withKey("Convenience Fee"));
            }else if(tipIndicator.equalsIgnoreCase("02")){
                // Indicator 02 uses the fixed fee from tag 56 after truncation.
                convenienceFee = truncatedAmount;
                fields.add(KeyValueEntry.withKeyValue("Tip or Convenience Fee", convenienceFee));
            }else if(tipIndicator.equalsIgnoreCase("03")) {
                Log.d(TAG, "postProcess amount: "+ amount);
                Log.d(TAG, "postProcess convenienceFeePercent: "+ convenienceFeePercent);
                if (!TextUtils.isEmpty(amount)) {
                    // For example, amount "200" and percent "1.5" give 3.0, stored as "3.0". A
                    // non-numeric amount or percent throws NumberFormatException out of the
                    // constructor.
                    double fee = (Double.parseDouble(amount) * Double.parseDouble(convenienceFeePercent)) / 100;
                    Log.d(TAG, "postProcess fee: "+ fee);
                    convenienceFee = String.valueOf(fee);
                    fields.add(KeyValueEntry.withKeyValue("Tip or Convenience Fee", convenienceFee));
                }else{
                    Log.d(TAG, "postProcess convenienceFeePercent else... "+ convenienceFeePercent);
                    // With no amount there is nothing to multiply, so the percentage itself is
                    // kept, and the flag tells readers what convenienceFee holds.
                    convenienceFee = convenienceFeePercent;
                    convenienceFeeFlag = "Y";
                }
            }
        }
    }

    /**
     * Reads one subtag at dataOffset, files it under fields or missingFields, and applies the
     * Rupay length limits. It then recurses for the next subtag until additionalData is used up.
     */
    private void parseDataTag() throws BharatQrInvalidDataException, BharatQrInvalidTagException, BharatQrInvalidTagLengthException {
        Log.d(TAG, "processDataTag currentDataTag: "+ currentDataTag);
        String key = "";
        String value = "";
        switch (currentDataTag) {
            case "01":
                key = "Bill Number";
                value = readDataValue();
                break;
            case "02":
                key = "Mobile Number";
                value = readDataValue();
                break;
            case "03":
                key = "Store ID";
                value = readDataValue();
                break;
            case "04":
                key = "Loyalty Number";
                value = readDataValue();
                break;
            case "05":
                key = "Reference Number";
                value = readDataValue();
                break;
            case "06":
                key = "Consumer Number";
                value = readDataValue();
                break;
            case "07":
                key = "Terminal Number";
                value = readDataValue();
                break;
            case "08":
                key = "Purpose Number";
                value = readDataValue();
                break;
            case "":
                // Unrecognized subtags after the first still reach fields, under the key
                // "Unknown".
                key = "Unknown";
                value = readDataValue();
                break;
            default:
                readDataValue();
                break;
        }
        // The key goes to missingFields with no value, next to the missing amount and fee entries.
        if(value.equals("***")){
            missingFields.add(KeyValueEntry.withKey(key));
        }else {
            fields.add(KeyValueEntry.withKeyValue(key, value));
        }
        Log.v(TAG, key+" "+value);
        Log.d(TAG, "SubTag ---> " + key + " " + value);
        Log.d(TAG, "SubTag Length ---> " + value.length());
        // For example, Rupay subtags with values of 26, 26, 26 and 22 characters total 100. The
        // fourth then throws, even though each value is within 26.
        subTagLengthTotal = subTagLengthTotal + value.length();
        Log.d(TAG, "SubTag totalSubTagLength ---> " + subTagLengthTotal);
        if(isRupay) {
            if (value.length() > 26) {
                Log.d(TAG, "<--- SubTag Length > 26 --->");
                throw new BharatQrInvalidDataException();
            } else {
                Log.d(TAG, "<--- SubTag Length <= 26 --->");
                if(subTagLengthTotal > 99){
                    Log.d(TAG, "<--- SubTag totalSubTagLength > 99 --->");
                    throw new BharatQrInvalidDataException();
                }else{
                    Log.d(TAG, "<--- SubTag totalSubTagLength <= 99 --->");
                }
            }
        }
        // A single leftover character makes this true, and readDataTagId then throws
        // BharatQrInvalidTagException.
        if(hasMoreDataTags()){
            readDataTagId();
            if(currentDataTag != null) {
                parseDataTag();
            }
        }
    }

    private boolean isValidData() {
        Log.d(TAG, "isValidData: processed: "+parsed);
        Log.d(TAG, "isValidData: length: "+offset);
        Log.d(TAG, "isValidData: result.length: "+qrString.length());
        return parsed || offset + 2 < qrString.length();
    }

    /**
     * Computes Crc16 over the UTF-8 bytes of every character before the last four, including any
     * "6304" id and length just before them. It then compares the result, as four-digit uppercase
     * hex, with those last four characters.
     */
    private boolean isValidCrc() {
        if (qrString.length() < 4) {
            return false;
        }
        String crcData = qrString.substring(0,qrString.length()-4);
        String checksum = qrString.substring(qrString.length() - 4, qrString.length());
        Log.d(TAG, "isValidCrc: result:" + qrString);
        Log.d(TAG, "isValidCrc: crcData:" + crcData);
        Log.d(TAG, "isValidCrc: checksum:" + checksum);
        String computedChecksum = null;
        try {
            short crc = Crc16.calculate(crcData.getBytes("UTF-8"));
            Log.d(TAG, "isValidCrc: crc:" + crc);
            // Masking with 0xFFFF maps the signed short to 0..65535, so short -1 becomes "FFFF"
            // rather than "ffffffff". toHexString drops leading zeros, so 0x00A3 gives "A3" and
            // padLeft restores "00A3".
            computedChecksum = Integer.toHexString(0xFFFF & crc).toUpperCase();
            if(computedChecksum.length() < 4){
                computedChecksum = padLeft(computedChecksum,4);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "isValidCrc: CRC: "+checksum+ " "+ computedChecksum);
        // The comparison is case-sensitive, so lowercase hex in the QR string fails. It is also
        // false when computedChecksum stayed null.
        return TextUtils.equals(checksum,computedChecksum);
    }

    /**
     * Prefixes zeros up to the given length. Input already that long or longer is returned
     * unchanged.
     */
    private String padLeft(String inputString, int length) {
        int padCount = length-inputString.length();
        StringBuilder s= new StringBuilder();
        if (padCount > 0){
            for(int i=0; i<padCount; i++){
                s.append("0");
            }
        }
        return s + inputString;
    }

    /**
     * Consulted only for the first tag. Unlike knownTags, it has no "11", so tag 11 is rejected as
     * the first tag but accepted later.
     */
    private boolean isValidTag() {
        switch (currentTag) {
            case "":
            case "00":
            case "01":
            case "02":
            case "04":
            case "06":
            case "08":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
            case "57":
            case "58":
            case "59":
            case "60":
            case "61":
            case "62":
            case "63":
                return true;
            default:
                return false;
        }
    }

    /**
     * Consulted only for the first subtag. Later subtags go through isKnownDataTag.
     */
    private boolean isValidDataTag() {
        Log.d(TAG, "isValidDataTag currentDataTag: "+currentDataTag);

        switch (currentDataTag) {
            case "":
            case "01":
            case "02":
            case "03":
            case "04":
            case "05":
            case "06":
            case "07":
            case "08":
                Log.d(TAG, "isValidDataTag returns true: "+currentDataTag);
                return true;
            default:
                Log.d(TAG, "isValidDataTag returns false: "+currentDataTag);
                return false;
        }
    }

    private boolean hasMoreTags() {
        // Any unread character counts, even one too few to hold an id.
        return offset < qrString.length();
    }

    /**
     * Reads the two-digit length at offset without moving it; readTagValue does the advancing.
     * "07" gives 7, so values are at most 99 characters, and a non-digit pair throws
     * BharatQrInvalidTagLengthException.
     */
    private int nextTagLength() throws BharatQrInvalidTagLengthException {
        if (offset + 2 > qrString.length()) {
            throw new BharatQrInvalidTagLengthException(currentTag);
        }
        String tagLength = qrString.substring(offset, offset + 2);
        Log.d(TAG, "nextTagLength result: " + qrString);
        Log.d(TAG, "nextTagLength length: " + offset);
        Log.d(TAG, "nextTagLength tagLength: " + tagLength);
        if (!TextUtils.isEmpty(tagLength) && !TextUtils.isDigitsOnly(tagLength)) {
            Log.d(TAG, "nextTagLength tagLength is empty && : " + tagLength);
            throw new BharatQrInvalidTagLengthException(currentTag);
        } else {
            return Integer.parseInt(tagLength);
        }
    }

    /**
     * Reads the id at offset without moving it, because readTagValue skips it. Non-digit ids
     * throw. Digit ids missing from knownTags become "" and are recorded in unknownTags.
     */
    private void readTagId() throws BharatQrInvalidTagException {
        if (offset + 2 > qrString.length()) {
            throw new BharatQrInvalidTagException(qrString.substring(offset));
        }
        String tag = qrString.substring(offset, offset + 2);
        boolean isDigits = TextUtils.isDigitsOnly(tag);
        if (!isDigits) {
            throw new BharatQrInvalidTagException(tag);
        }
        currentTag = isKnownTag(tag) ? tag : "";
        if (TextUtils.equals(currentTag, "")) {
            unknownTags.add(tag);
        }
    }

    /**
     * Moves offset past the id, the length and the value. For example, at "000201..." offset goes
     * from 0 to 6 and "01" is returned. A value running past the end of the string throws, and
     * each read adds one line to breakdown.
     */
    private String readTagValue() throws BharatQrInvalidTagLengthException {
        Log.v(TAG, "tag op == " + currentTag);
        offset += 2;
        int tagLength = nextTagLength();
        offset += 2;
        if (offset + tagLength > qrString.length()) {
            throw new BharatQrInvalidTagLengthException(currentTag);
        }
        String value = qrString.substring(offset, offset + tagLength);
        Log.v(TAG, "tag == " + value+"("+tagLength+")");
        offset += tagLength;

        // For the placeholder, the breakdown shows the raw id that readTagId added to unknownTags
        // just before.
        String tagName = TextUtils.equals(currentTag, "") ?
                unknownTags.get(unknownTags.size() - 1) : currentTag;
        breakdown.append(tagName)
                .append(" ")
                .append(String.format(Locale.getDefault(), "%02d", tagLength))
                .append(" ")
                .append(value)
                .append(TextUtils.equals(currentTag, "") ? "'Unknown TAG'" : "")
                .append("\n");

        Log.d(TAG, "nextTagValue tag: " + value);
        Log.d(TAG, "Tag | Length | Value ==> " +currentTag+" | "+ tagLength+" | "+value);

        return value;
    }

    private boolean hasMoreDataTags() {
        // Only called once additionalData is known to be non-null.
        return dataOffset < additionalData.length();
    }

    /**
     * Same rules as nextTagLength, applied to additionalData at dataOffset.
     */
    private int nextDataTagLength() throws BharatQrInvalidTagLengthException {
        if (dataOffset + 2 > additionalData.length()) {
            throw new BharatQrInvalidTagLengthException(currentDataTag);
        }
        String tagLength = additionalData.substring(dataOffset, dataOffset + 2);
        if (!TextUtils.isEmpty(tagLength) && !TextUtils.isDigitsOnly(tagLength)) {
            throw new BharatQrInvalidTagLengthException(currentDataTag);
        } else {
            return Integer.parseInt(tagLength);
        }
    }

    /**
     * Unknown subtag ids go into the same unknownTags list as top-level ones, so the list mixes
     * both levels.
     */
    private void readDataTagId() throws BharatQrInvalidTagException {
        if (dataOffset + 2 > additionalData.length()) {
            throw new BharatQrInvalidTagException(additionalData.substring(dataOffset));
        }
        String tag = additionalData.substring(dataOffset, dataOffset + 2);
        boolean isDigits = TextUtils.isDigitsOnly(tag);
        if (!isDigits) {
            throw new BharatQrInvalidTagException(tag);
        }
        currentDataTag = isKnownDataTag(tag) ? tag : "";
        if (TextUtils.equals(currentDataTag, "")) {
            unknownTags.add(tag);
        }
    }

    /**
     * Same stepping as readTagValue on additionalData. For example, "0104A123" moves dataOffset
     * from 0 to 8 and returns "A123".
     */
    private String readDataValue() throws BharatQrInvalidTagLengthException {
        dataOffset += 2;
        int tagLength = nextDataTagLength();
        dataOffset += 2;
        if (dataOffset + tagLength > additionalData.length()) {
            throw new BharatQrInvalidTagLengthException(currentDataTag);
        }
        String value = additionalData.substring(dataOffset, dataOffset + tagLength);
        dataOffset += tagLength;

        String tagName = TextUtils.equals(currentDataTag, "") ?
                unknownTags.get(unknownTags.size() - 1) : currentDataTag;
        breakdown.append("\t  ")
                .append(tagName)
                .append(" ")
                .append(String.format(Locale.getDefault(), "%02d", tagLength))
                .append(" ")
                .append(value)
                .append(TextUtils.equals(currentDataTag, "") ? "'Unknown TAG'" : "")
                .append(" DATA [")
                .append("62")
                .append("]")
                .append("\n");

        return value;
    }
}
