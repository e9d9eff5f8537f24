/* Stand-in for the expansion zip reader (com.android.vending.expansion.ltzipfile.ZipResourceFile): lists a zip's
   entries with their stored sizes and CRC and opens an entry's data, handing on to java.util.zip.ZipFile. */
package com.android.vending.expansion.ltzipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            entries.add(new ZipEntryRO(e.nextElement()));
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed data; null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }

    public static final class ZipEntryRO {
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        /** -1 when the zip stores no CRC. */
        public final long mCRC32;

        ZipEntryRO(ZipEntry entry) {
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }
    }
}
