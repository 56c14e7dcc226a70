/*
 * Checks that the code names only language keys and UI documents that exist. It reads the English
 * language file into a set of full keys, then scans every Java source under src/main/java for
 * quoted literals that are either a whole "server." key or a path ending in ".ui". A key is
 * checked against that set, and a path against the files under Common/UI/Custom. All misses are
 * gathered first, so one failure lists every absent entry.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every {@code "server.…"} key named in the code has an English text, and every {@code .ui} path named exists. */
class ResourcesTest {
    private static final Path RESOURCES = Path.of("src/main/resources");

    /** Scans src/main/java for whole key literals (not prefixes ending in '.') and .ui paths. */
    @Test
    void keysHaveTextsAndDocumentsExist() throws IOException {
        Set<String> texts;
        try (Stream<String> lines = Files.lines(RESOURCES.resolve("Server/Languages/en-US/server.lang"))) {
            // Comment lines and lines whose '=' is missing or first are skipped; the key is the
            // trimmed text before the first '=', so "beast.tamed = You tamed" becomes
            // "server.beast.tamed".
            texts = lines.filter(l -> l.indexOf('=') > 0 && !l.trim().startsWith("#"))
                    .map(l -> "server." + l.substring(0, l.indexOf('=')).trim()).collect(Collectors.toSet());
        }
        Set<String> missing = new TreeSet<>();
        // The key branch must end in a word character or '-' right before the closing quote, so a
        // prefix literal such as "server.beast." never matches.
        Pattern literal = Pattern.compile("\"(server\\.[\\w.-]*[\\w-]|[\\w/]+\\.ui)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = literal.matcher(read(file));
                while (m.find()) {
                    String name = m.group(1);
                    boolean found = name.endsWith(".ui") ? Files.exists(RESOURCES.resolve("Common/UI/Custom/" + name)) : texts.contains(name);
                    if (!found) {
                        missing.add(name);
                    }
                }
            }
        }
        // The TreeSet keeps the misses sorted, and comparing with an empty list makes the failure
        // message print them all.
        assertEquals(List.of(), List.copyOf(missing));
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // Wrapping the exception lets read be used inside the loop expression.
            throw new UncheckedIOException(e);
        }
    }
}
