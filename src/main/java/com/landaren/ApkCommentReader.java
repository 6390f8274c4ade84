/*
 * Reads the comment stored at the end of an APK (ZIP) file and caches it after the first attempt.
 * getApkComment runs fastReadComment once. That method first looks for a custom trailer ending in
 * the magic string; if it passes a length check, it sets the flag that the second public getter
 * reports. Otherwise it falls back to defaultReadComment, which searches the last 8 KB of the file
 * for the standard ZIP end record and copies the comment that follows it.
 */
package com.landaRen;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ApkCommentReader {
    private static final boolean DEBUG = false;
    private static final String  CHARSET_NAME = "UTF-8";
    private final String path;
    private final String magicCode;

    /**
     * Set before reading, so a failed read is never retried and later calls return the empty
     * array.
     */
    private boolean _commentInit = false;
    private byte[] _comment;
    /**
     * Set only by fastReadComment, when the magic-string layout passes its length check.
     */
    private boolean _isMihoyoComment = false;

    public ApkCommentReader(String path, String magicCode) {
        this.path = path;
        this.magicCode = magicCode;
    }

    /**
     * The first call resets the cache to an empty array, so callers get a non-null array even when
     * no comment is found or the read throws.
     */
    public byte[] getApkComment() {
        if (!_commentInit) {
            _comment = new byte[0];
            _isMihoyoComment = false;

            try {
                _commentInit = true;

                byte[] comment = this.fastReadComment(new File(path), magicCode);
                if (comment != null) {
                    _comment = comment;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return _comment;
    }

    /**
     * False until getApkComment has run at least once.
     */
    public boolean isMihoyoComment() {
        return _commentInit && _isMihoyoComment;
    }

    /**
     * Expected tail layout: [2-byte total length][comment][2-byte comment length][magic bytes],
     * with both lengths little-endian. For example, with 4 magic bytes and a 10-byte comment, the
     * comment length reads 10 and the total must read 10+2+4=16. If it does not, the standard ZIP
     * search is used instead.
     */
    private byte[] fastReadComment(File apkFile, String magicCode) throws Exception {
        // 1. 读取文件末尾，判断是否有魔术字标志
        //   如果有， 再读取前面两个字节， 得到注释的长度
        // 2. 如果没有魔术字，按默认方式从后往前寻找注释

        byte[] magicCodeBytes = magicCode.getBytes(CHARSET_NAME);

        RandomAccessFile reader = new RandomAccessFile(apkFile, "r");
        long fileLength = reader.length();
        // Negative when the file is shorter than the magic string.
        long positionMagic = fileLength - magicCodeBytes.length;
        if (positionMagic < 0L) { //File is too small
            DebugLog("File is too small! return null");
            reader.close();
            return null;
        }

        byte[] tailBytes = new byte[magicCodeBytes.length];
        reader.seek(positionMagic);
        reader.read(tailBytes);

        byte[] comment;
        if (Arrays.equals(tailBytes, magicCodeBytes)) {
            long positionLen = positionMagic - 2;
            byte[] commentLen = new byte[2]; //前两个字节是 注释长度
            reader.seek(positionLen);
            reader.read(commentLen);

            short commentLength = stream2Short(commentLen, 0);

            long shortPointer = positionLen - commentLength;
            comment = new byte[commentLength];
            reader.seek(shortPointer);
            reader.read(comment);

            //校验方案是对比前面保存的长度与注释长度、魔术字长度之和， 可以防止偶然碰巧的问题
            byte[] realLengthBytes = new byte[2];
            shortPointer = shortPointer - 2;
            reader.seek(shortPointer);
            reader.read(realLengthBytes);
            short realLength = stream2Short(realLengthBytes, 0);

            if (realLength != (commentLength + 2 + magicCodeBytes.length)) {
                DebugLog("realLength=" + realLength + " commentLength=" + commentLength);
                comment = defaultReadComment(apkFile);
            } else {
                _isMihoyoComment = true;
            }
        } else {
            comment = defaultReadComment(apkFile);
        }

        reader.close();
        return comment;
    }

    /**
     * Reads the two bytes at pos as a little-endian signed short, so raw values above 32767 come
     * back negative.
     */
    private static short stream2Short(byte[] streams, int pos) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(streams[pos]);
        bb.put(streams[(pos+1)]);

        return bb.getShort(0);
    }

    //默认的读取注释方法
    private static byte[] defaultReadComment(File file) {
        // The last two bytes of the file act as a quick test. Zero there means the ZIP comment is
        // empty, so the scan is skipped and null is returned.
        byte[] fileComment = null;
        try {
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            long fileLength = reader.length();

            long shortPointer = fileLength - 2;
            if (shortPointer < 0L) { //File is too small
                DebugLog("File is too small! return null");
                reader.close();
                return null;
            }

            byte[] commentLen = new byte[2]; //前两个字节是 注释长度
            reader.seek(shortPointer);
            reader.read(commentLen);

            short commentLength = stream2Short(commentLen, 0);
            if (commentLength == 0) { //Empty comment
                DebugLog("Length = 0! return null");
                reader.close();
                return null;
            }

            // Reads at most the final 8192 bytes; for example, a 5000-byte file is read whole from
            // offset 0. The end record must start inside this window to be found.
            long readStart = fileLength - Math.min((int) fileLength, 8192);//只读取最多8k字节
            byte[] buffer = new byte[Math.min((int) fileLength, 8192)];
            reader.seek(readStart);
            int bytesRead = reader.read(buffer);
            if (bytesRead > 0)
                fileComment = getZipCommentFromBuffer(buffer, bytesRead);

            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fileComment;
    }

    /**
     * Scans backwards from the last offset where a full 22-byte record fits, so the match nearest
     * the end of the buffer wins. Bytes 20 and 21 of the record hold the comment length, low byte
     * first.
     */
    private static byte[] getZipCommentFromBuffer(byte[] buf, int len) {
        byte[] COMMENT_HEADER = new byte[]{80, 75, 5, 6};
        byte[] result = null;

        int buflen = Math.min(buf.length, len);
        for (int i = buflen - 22; i >= 0; --i) {
            boolean isHeaderMatch = true;

            for (int j = 0; j < COMMENT_HEADER.length; ++j) {
                if (buf[i + j] != COMMENT_HEADER[j]) {
                    isHeaderMatch = false;
                    break;
                }
            }

            if (isHeaderMatch) {
                // For example, bytes 0x0A and 0x00 give 10.
                int declaredLen = (buf[i + 20] & 0xFF) + ((buf[i + 21] & 0xFF) << 8);
                int realLen = buflen - i - 22;
                int commentStart = i + 22;
                DebugLog("ZIP comment found at buffer position " + commentStart + " with len=" + declaredLen + ", good!");
                if (declaredLen != realLen) {
                    System.out.println("WARNING! ZIP comment size mismatch: directory says len is " + declaredLen + ", but file ends after " + realLen + " bytes!");
                }

                // When the stated and actual lengths differ, the shorter one is copied so the copy
                // stays inside the buffer. For example, declared 40 with 30 bytes left copies 30.
                int copyLen = Math.min(declaredLen, realLen);
                result = new byte[copyLen];
                System.arraycopy(buf, commentStart, result, 0, copyLen);
                return result;
            }
        }

        // Reached only when no offset matches the header; result is still null here.
        DebugLog("ERROR! ZIP comment NOT found!");
        return result;
    }

    /**
     * Prints only when the DEBUG constant is true. It is false here, so these messages are silent.
     */
    private static void DebugLog(String info) {
        if (DEBUG)
            System.out.println(info);
    }
}
