import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build (there is no Gradle here): unpacks each AAR's classes into
 * target/classes (test-only AARs into target/test-classes) and its res/ into target/aar, mends the
 * two things Debian's aapt v1 rejects in library values, then runs aapt once to write R for the
 * app and for every library package whose R the library classes use, and target/resources.ap_.
 * Run by exec-maven-plugin: java AndroidResources.java APP_MAIN_DIR TARGET_DIR MAIN_AARS TEST_AARS
 */
public class AndroidResources {
    private static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    private static final Pattern ATTR = Pattern.compile("<attr\\b[^>/]*?name=\"([^\"]+)\"[^>/]*>(.*?)</attr>", Pattern.DOTALL);
    /** A constant pool string (tag 1, two length bytes) naming a class or type in some R. */
    private static final Pattern R_REF = Pattern.compile("\u0001[\\s\\S]{2}L?((?:[a-z0-9_]+/)+)R\\$");

    public static void main(String[] args) throws Exception {
        Path app = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<String> main = split(args.length > 2 ? args[2] : "");
        List<String> test = split(args.length > 3 ? args[3] : "");
        test.removeAll(main);
        Path classes = target.resolve("classes");
        List<String> resDirs = new ArrayList<>();
        resDirs.add(app.resolve("res").toString());
        Set<String> enumAttrs = new HashSet<>();
        for (String aar : main) {
            Path res = target.resolve("aar").resolve(new File(aar).getName()).resolve("res");
            if (unpack(Path.of(aar), classes, res)) resDirs.add(res.toString());
        }
        // aapt takes the last -S as the base that the earlier ones overlay: the definition kept
        // is the last library's.
        for (int i = resDirs.size() - 1; i > 0; i--) mendValues(Path.of(resDirs.get(i)), enumAttrs);
        for (String aar : test) {
            unpack(Path.of(aar), target.resolve("test-classes"), null);
        }
        Set<String> packages = new TreeSet<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                Matcher m = R_REF.matcher(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    String pkg = m.group(1);
                    packages.add(pkg.substring(0, pkg.length() - 1).replace('/', '.'));
                }
            }
        }
        packages.remove("android");
        packages.remove("com.zalvavia.intouch");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", app.resolve("AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(list.split(File.pathSeparator))));
        out.removeIf(String::isBlank);
        return out;
    }

    /** Extracts classes.jar and libs/*.jar into classesDir and res/ into resDir; true if it had res. */
    private static boolean unpack(Path aar, Path classesDir, Path resDir) throws IOException {
        boolean hasRes = false;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip, classesDir);
                } else if (resDir != null && name.startsWith("res/")) {
                    Path out = resDir.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    hasRes = true;
                }
            }
        }
        return hasRes;
    }

    private static void extractJar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt v1 wants ids as items, and an enum/flag attr defined once across all libraries. */
    private static void mendValues(Path res, Set<String> enumAttrs) throws IOException {
        Set<String> mine = new HashSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(f);
                String fixed = ID.matcher(xml).replaceAll("<item name=\"$1\" type=\"id\"/>");
                Matcher m = ATTR.matcher(fixed);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String body = m.group(2);
                    boolean isEnum = body.contains("<enum") || body.contains("<flag");
                    String replacement = m.group();
                    if (isEnum && enumAttrs.contains(m.group(1))) {
                        replacement = "<attr name=\"" + m.group(1) + "\"/>";
                    } else if (isEnum) {
                        mine.add(m.group(1));
                    }
                    m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
                m.appendTail(sb);
                if (!sb.toString().equals(xml)) Files.writeString(f, sb.toString());
            }
        }
        enumAttrs.addAll(mine);
    }
}
