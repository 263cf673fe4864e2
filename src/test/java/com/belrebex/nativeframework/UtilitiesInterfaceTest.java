/*
 * Plain JUnit checks, with no Android runtime, of two helpers. UtilitiesInterface.Files.zipFiles
 * must store the named files and folders relative to a base directory. It puts into the zip
 * comment a digest of the stored contents, followed by a note. VariantData.equals must compare
 * with plain Java values by value while rejecting other VariantData kinds and unrelated objects.
 */
package com.belrebex.nativeframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.belrebex.nativeframework.types.VariantData;

import org.junit.Test;

public class UtilitiesInterfaceTest {
    @Test
    public void zipFilesStoresTheFilesAndTheirDigest() throws Exception {
        File base = Files.createTempDirectory("zip").toFile();
        // The layout under the temporary directory is a top-level file and a folder holding one
        // file, to cover both kinds of name.
        new File(base, "saves").mkdirs();
        Files.write(new File(base, "options.ini").toPath(), "a=1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(base, "saves/slot1").toPath(), "slot".getBytes(StandardCharsets.UTF_8));
        File zip = new File(base, "out.zip");

        // Names are relative to base, and a folder name takes in what it contains.
        assertTrue(UtilitiesInterface.Files.zipFiles(zip, new String[] {"options.ini", "saves"}, base, "note", MessageDigest.getInstance("MD5")));

        try (ZipFile file = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(file.entries())) names.add(entry.getName());
            // The folder gets its own entry ending in "/", placed before its contents and after
            // the file listed first.
            assertEquals(List.of("options.ini", "saves/", "saves/slot1"), names);
            assertArrayEquals("slot".getBytes(StandardCharsets.UTF_8), file.getInputStream(file.getEntry("saves/slot1")).readAllBytes());
            // The digest covers the contents in entry order, "a=1" then "slot", giving "a=1slot",
            // in lower-case hex as HexFormat.of() writes it.
            String digest = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("a=1slot".getBytes(StandardCharsets.UTF_8)));
            // The comment is the digest, three newlines, then the note.
            assertEquals(digest + "\n\n\nnote", file.getComment());
        }
    }

    @Test
    public void variantsCompareByValueAndAreUnequalToOtherKinds() {
        VariantData text = new VariantData(VariantData.TYPE_STRING);
        text.mString = "5";
        VariantData number = new VariantData(VariantData.TYPE_INTEGER);
        number.mInt = 5;
        VariantData real = new VariantData(VariantData.TYPE_FLOAT);
        real.mFloat = 0.1;

        // The integer 5 equals the String "5" and the String "five" does not, yet a string
        // VariantData holding "5" is not equal to it (492).
        assertTrue(number.equals("5"));
        assertFalse(text.equals(number));
        assertFalse(number.equals("five"));
        assertFalse(number.equals(new Object()));
        // The float 0.1 equals the double 0.1 but not the String "0.1".
        assertTrue(real.equals(0.1));
        assertFalse(real.equals("0.1"));
    }
}
