/* Small working replacement for Meituan Walle's WalleChannelReader (not served anywhere): reads the
   channel that Walle writes into the APK Signing Block. The APK is context's
   getApplicationInfo().sourceDir. Steps: find the End of Central Directory record (signature
   0x06054b50) -> central directory offset; the 24 bytes before it are the block size (uint64) and
   the magic "APK Sig Block 42"; the block holds ID-value pairs (uint64 length, uint32 id, value);
   the pair with id 0x71777777 is UTF-8 JSON like {"channel":"xxx", ...}. Returns its "channel",
   or null when the file, the block, the pair or the key is missing or unreadable. */
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xFFFF;
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig " little-endian
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42" little-endian
    private static final long MAX_BLOCK_SIZE = 64L * 1024 * 1024;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try {
            String json = readChannelJson(apk);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            if (!object.has("channel") || object.isNull("channel")) {
                return null;
            }
            return object.getString("channel");
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readChannelJson(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long length = file.length();
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            long centralDirOffset = findCentralDirectoryOffset(file, length);
            if (centralDirOffset < 24) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            // blockSize counts everything after its leading uint64: pairs, trailing size and magic.
            if (blockSize < 24 || blockSize > MAX_BLOCK_SIZE) {
                return null;
            }
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockStart < 0) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            int pairsEnd = (int) (blockSize + 8 - 24);
            int pos = 8;
            while (pos + 12 <= pairsEnd) {
                long pairLength = block.getLong(pos);
                if (pairLength < 4 || pairLength > pairsEnd - pos - 8) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                int valueLength = (int) (pairLength - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pos += 8 + (int) pairLength;
            }
            return null;
        } finally {
            file.close();
        }
    }

    /** Central directory offset from the EOCD record, or -1 if there is none. */
    private static long findCentralDirectoryOffset(RandomAccessFile file, long length) throws IOException {
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(file, length - tailSize, tailSize);
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) != EOCD_SIGNATURE) {
                continue;
            }
            int commentLength = tail.getShort(i + 20) & 0xFFFF;
            if (i + EOCD_MIN_SIZE + commentLength != tailSize) {
                continue;
            }
            long offset = tail.getInt(i + 16) & 0xFFFFFFFFL;
            return offset <= length ? offset : -1;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
