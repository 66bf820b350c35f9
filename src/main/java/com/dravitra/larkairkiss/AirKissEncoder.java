package com.dravitra.larkairkiss;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AirKiss: each value is carried as the length of one UDP packet. A guide field (1, 2, 3, 4); a magic
 * code field of four nibbles 0x0_, 0x1_, 0x2_, 0x3_ giving the total data length (a high nibble 0 is
 * sent as 8) and the SSID's CRC8; a prefix field 0x4_..0x7_ giving the password length and its CRC8;
 * then, for each 4-byte group of password + random char + SSID, a header 0x80 | (CRC8 of index and
 * group), 0x80 | index and the group's bytes as 0x100 | byte. CRC8 is the Dallas/Maxim CRC-8.
 */
public class AirKissEncoder {

    private final List<Integer> mData = new ArrayList<>();
    private final char mRandomChar;

    public AirKissEncoder(String ssid, String password) throws UnsupportedEncodingException {
        byte[] ssidBytes = ssid.getBytes("UTF-8");
        byte[] pwdBytes = password == null ? new byte[0] : password.getBytes("UTF-8");
        mRandomChar = (char) (0x21 + new Random().nextInt(0x7f - 0x21));

        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) mRandomChar;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        for (int i = 0; i < 5; i++) {
            for (int j = 1; j <= 4; j++) {
                append(j);
            }
        }
        int ssidCrc = crc8(ssidBytes);
        int high = data.length >> 4 & 0xf;
        for (int i = 0; i < 4; i++) {
            append(high == 0 ? 0x08 : high);
            append(0x10 | (data.length & 0xf));
            append(0x20 | (ssidCrc >> 4 & 0xf));
            append(0x30 | (ssidCrc & 0xf));
        }
        int lengthCrc = crc8(new byte[]{(byte) pwdBytes.length});
        for (int i = 0; i < 4; i++) {
            append(0x40 | (pwdBytes.length >> 4 & 0xf));
            append(0x50 | (pwdBytes.length & 0xf));
            append(0x60 | (lengthCrc >> 4 & 0xf));
            append(0x70 | (lengthCrc & 0xf));
        }
        for (int round = 0; round < 2; round++) {
            for (int index = 0; index * 4 < data.length; index++) {
                int count = Math.min(4, data.length - index * 4);
                byte[] group = new byte[count + 1];
                group[0] = (byte) index;
                System.arraycopy(data, index * 4, group, 1, count);
                append(0x80 | (crc8(group) & 0x7f));
                append(0x80 | index);
                for (int k = 1; k <= count; k++) {
                    append(0x100 | (group[k] & 0xff));
                }
            }
        }
    }

    private void append(int value) {
        mData.add(value);
    }

    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8c : crc >> 1;
            }
        }
        return crc;
    }

    public int[] getEncodedData() {
        int[] result = new int[mData.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mData.get(i);
        }
        return result;
    }

    public char getRandomChar() {
        return mRandomChar;
    }
}
