// Stand-in for walle's channel reader (com.meituan.android.walle): reads the channel JSON that a packaging step writes into
// the APK Signing Block (pair id 0x71777777) of the installed APK; no APK or no such block gives null.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo getChannelInfo(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null || !new File(apk).isFile()) return null;
            String json = readBlock(new File(apk), CHANNEL_BLOCK_ID);
            if (json == null) return null;
            JSONObject object = new JSONObject(json);
            Map<String, String> extra = new HashMap<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"channel".equals(key)) extra.put(key, object.getString(key));
            }
            return new ChannelInfo(object.optString("channel", null), extra);
        } catch (Exception e) {
            return null;
        }
    }

    /** Finds the value of one ID-value pair in the APK Signing Block, which sits just before the central directory. */
    private static String readBlock(File apk, int id) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            int tail = (int) Math.min(length, 0xFFFF + 22);
            byte[] end = new byte[tail];
            file.seek(length - tail);
            file.readFully(end);
            ByteBuffer eocd = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int pos = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (eocd.getInt(i) == 0x06054b50) {
                    pos = i;
                    break;
                }
            }
            if (pos < 0) return null;
            long centralDir = eocd.getInt(pos + 16) & 0xFFFFFFFFL;
            if (centralDir < 32) return null;
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(centralDir - 24);
            file.readFully(footer.array());
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) return null;
            long blockSize = footer.getLong(0);
            int pairsLength = (int) (blockSize - 24);
            ByteBuffer pairs = ByteBuffer.allocate(pairsLength).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(centralDir - blockSize);
            file.readFully(pairs.array());
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int pairId = pairs.getInt();
                int valueLength = (int) pairLength - 4;
                if (pairId == id) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }
}
