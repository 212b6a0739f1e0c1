package app.text.codec;

import lib.base.core.util.FileUtils;

/**
 * 字符串编码器
 * <p>描述：字符串编码</p>
 */
public class TextEncoder
{

    /**
     * The mask is the md5 hex of a fixed string, 32 characters long, which is why only the first
     * 32 positions get a mask value.
     */
    public static String encode(String value){
        String mask = FileUtils.md5Hex("dybc2sf-!4s03");
        return encodeWithMask(value,mask);
    }

    /**
     * Output is comma-separated decimal numbers. Each character's low 8 bits are reversed and
     * higher bits are dropped. For example, 'A' is 0x41, binary 01000001, which reverses to
     * 10000010 = 130 and gives "130,". After each of the first 32 characters, the reversed mask
     * character at the same index is appended.
     */
    private static String encodeWithMask(String str, String mask){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            //原字符
            char c = str.charAt(i);

            //高低对换
            char c_high = (char) ((c & 0x80) >> 7);
            char c_low = (char) ((c & 0x01) << 7);
            c_high |= c_low;
            c_low = (char) ((c & 0x02) << 5);
            c_high |= c_low;
            c_low = (char) ((c & 0x04) << 3);
            c_high |= c_low;
            c_low = (char) ((c & 0x08) << 1);
            c_high |= c_low;
            c_low = (char) ((c & 0x10) >> 1);
            c_high |= c_low;
            c_low = (char) ((c & 0x20) >> 3);
            c_high |= c_low;
            c_low = (char) ((c & 0x40) >> 5);
            c_high |= c_low;
            builder.append((int) c_high);
            builder.append(',');

            // Depends on the mask being exactly 32 characters; a shorter mask would throw here.
            if (i >= 32){
                continue;
            }
            //掩码
            char mask_c = mask.charAt(i);

            //高低对换
            char mask_high = (char) ((mask_c & 0x80) >> 7);
            char mask_low = (char) ((mask_c & 0x01) << 7);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x02) << 5);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x04) << 3);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x08) << 1);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x10) >> 1);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x20) >> 3);
            mask_high |= mask_low;
            mask_low = (char) ((mask_c & 0x40) >> 5);
            mask_high |= mask_low;
            builder.append((int) mask_high);
            builder.append(',');
        }
        return builder.toString();
    }
}
