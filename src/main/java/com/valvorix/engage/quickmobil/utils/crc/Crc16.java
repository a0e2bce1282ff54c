package com.valvorix.engage.quickmobil.utils.crc;

/**
 * CRC-16/CCITT with polynomial 0x1021, computed without a table, starting from 0xFFFF.
 */
public class Crc16
{
    /// Initial CRC16 value.
    private static short crc    = (short)0xFFFF;

    /**
     * Calculates the checksum for the given range of data [iterating over the bytes].
     * @param data [byte] data.
     */
    public static short calculateRange(byte[] data,int offset,int length)
    {
        short crc16 = crc;

        // If length is 0, the result is the initial value 0xFFFF, which is -1 as a short.
        while(length-- > 0)
        {
            crc16 = updateCrc(crc16, data[offset++]);
        }

        return crc16;
    }

    /**
     * Calculates the checksum for all bytes of the given data.
     * @param data data
     */
    public static short calculate(byte[] data)
    {
        return calculateRange(data,0,data.length);
    }
    /**
     * Updates the checksum with a single byte.
     * @param crc current checksum
     * @param data byte data
     */
    public static short updateCrc(short crc, byte data)
    {
        short i,_data, _crc, ans ;

        _crc  = crc;
        // Masking stops a negative byte from sign-extending into the high bits.
        _data = (short)(data & 0xff);

        // The >>> acts on the sign-extended int, so & 0xff is needed to keep only the top byte of
        // the CRC.
        i    = (short)((_crc >>> 8) & 0xff);
        i    = (short)(_data ^ i);
        ans  = (short)((i ^ (i >>> 4)) );
        // The shifts by 12, 5 and 0 apply the x^12, x^5 and 1 terms of the polynomial. The cast
        // drops the bits above 16.
        _crc = (short)((_crc << 8) ^ (ans << 12) ^ (ans << 5) ^ ans);
        return _crc;
    }
}
