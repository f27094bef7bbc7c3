/*
 * Compares each resource id in the aapt-generated R.java under target with the same-named constant
 * of the R class compiled with the tests, and fails with the list of drifted type.name pairs.
 * Styleable classes are skipped, and constants that have no matching field are skipped without
 * being counted.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every id that aapt gives the packaged resources is the one the kept R.java holds (see tools/pin_resources.py). */
public class ResourceIdsTest {

    @Test
    public void aaptIdsMatchTheKeptR() throws Exception {
        Path generated = Paths.get("target/aapt-r/com/talrivex/magnifier/R.java");
        String text = new String(Files.readAllBytes(generated), StandardCharsets.UTF_8);
        // DOTALL lets a class body span lines, and the lazy match ends it at the first closing
        // brace indented four spaces.
        Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(text);
        List<String> drifted = new ArrayList<>();
        int checked = 0;
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Class<?> kept = Class.forName("com.talrivex.magnifier.R$" + type.group(1));
            // Integer.decode below reads the 0x prefix of each matched value as hex.
            Matcher constant = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (constant.find()) {
                Field field;
                try {
                    field = kept.getField(constant.group(1));
                } catch (NoSuchFieldException libraryResource) {
                    continue; // merged from a library's res/, read through that library's own R
                }
                if (field.getInt(null) != Integer.decode(constant.group(2))) {
                    drifted.add(type.group(1) + "." + constant.group(1));
                }
                checked++;
            }
        }
        // Without this check, a generated file whose layout no longer matches the patterns would
        // pass with an empty drift list.
        assertTrue(checked > 0);
        assertEquals(new ArrayList<String>(), drifted);
    }
}
