/*
 * Tests ApkCommentReader on small zips written to disk. zip writes one entry, sets the archive
 * comment and then appends raw trailer bytes after the finished archive. The reader returns either
 * the plain archive comment or, when the trailer ends in the magic code given to its constructor,
 * the comment bytes stored before that code. Its flag turns true only once such a trailer has been
 * read.
 */
package com.landaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkCommentReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The trailer goes after the closed archive, so an empty array leaves an ordinary zip with
     * only its comment.
     */
    private File zip(String comment, byte[] trailer) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            out.setComment(comment);
        }
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
            out.write(trailer);
        }
        return file;
    }

    @Test
    public void readsThePlainZipComment() throws Exception {
        ApkCommentReader reader = new ApkCommentReader(zip("channel=7", new byte[0]).getPath(), "MAGIC");
        assertArrayEquals("channel=7".getBytes(StandardCharsets.UTF_8), reader.getApkComment());
        assertFalse(reader.isMihoyoComment());
    }

    @Test
    public void readsTheTrailerBehindTheMagicCode() throws Exception {
        byte[] comment = "{\"channel\":9}".getBytes(StandardCharsets.UTF_8);
        byte[] magic = "MAGIC".getBytes(StandardCharsets.UTF_8);
        // The trailer is laid out as: total length, comment, comment length, magic code, with each
        // length two bytes, low byte first. Here the comment is 13 bytes, so real is 13 + 2 + 5 =
        // 20.
        int real = comment.length + 2 + magic.length;
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        trailer.write(real & 0xff);
        trailer.write(real >> 8);
        trailer.write(comment);
        trailer.write(comment.length & 0xff);
        trailer.write(comment.length >> 8);
        trailer.write(magic);
        ApkCommentReader reader = new ApkCommentReader(zip("", trailer.toByteArray()).getPath(), "MAGIC");
        // The flag is set by reading, not by construction, so it stays false until getApkComment
        // has parsed the trailer.
        assertFalse(reader.isMihoyoComment());
        assertArrayEquals(comment, reader.getApkComment());
        assertTrue(reader.isMihoyoComment());
    }

    @Test
    public void aMissingFileGivesAnEmptyComment() {
        // A path that does not exist gives an empty array and a false flag rather than an
        // exception.
        ApkCommentReader reader = new ApkCommentReader(new File(tmp.getRoot(), "none.apk").getPath(), "MAGIC");
        assertEquals(0, reader.getApkComment().length);
        assertFalse(reader.isMihoyoComment());
    }
}
