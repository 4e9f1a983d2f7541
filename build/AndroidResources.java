/*
 * Build step, run by Maven in generate-sources (pom.xml): it does what the Android Gradle plugin
 * would, with Debian's aapt v1, so that the app compiles and runs under Robolectric.
 *  - puts the classes of the AARs (target/aars, copied there by maven-dependency-plugin) into
 *    target/classes, and those of test-only AARs into target/test-classes;
 *  - packages src/main/res and the AARs' res/ into target/resources.apk, the resource apk that
 *    Robolectric loads, with the ids that the checked-in R.java gives (src/main/res/values/public.xml);
 *  - writes the libraries' R classes to target/generated-sources/r;
 *  - writes com/android/tools/test_config.properties, which tells Robolectric where all this is.
 * Arguments: the project folder, framework-res.apk, the android-all jar.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AndroidResources {
    /**
     * R.java numbers anim 0x7f01 and attr 0x7f04, and aapt v1 wants attr to be the first type: aapt
     * gets them swapped in public.xml, and its output is swapped back.
     */
    private static final int FIRST_TYPE = 0x7f01, ATTR_TYPE = 0x7f04;
    /**
     * Finds internal names of R classes in a class file's bytes, so androidx/core/R$attr gives
     * group androidx/core. The lookbehind keeps a match from starting inside a longer name, and
     * the package must begin with a lowercase letter.
     */
    private static final Pattern R_REFERENCE = Pattern.compile("(?<![\\w/$])([a-z]\\w*(?:/\\w+)*)/R\\$[a-z]+");
    /**
     * Group 1 is the name declared by @+id/name, and dots are allowed in it.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    private static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_]+)");
    /**
     * A macro definition whose body may hold no '<', so its value is plain text.
     */
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), frameworkRes = Paths.get(args[1]), androidAll = Paths.get(args[2]);
        Path target = base.resolve("target"), work = target.resolve("android-res");
        // The work folder is rebuilt from nothing on each run, because copyTree uses Files.copy
        // without replace, which fails on a file left by an earlier run.
        deleteTree(work);
        Files.createDirectories(work);

        // Sorted, so the first package, which becomes aapt's --custom-package, is the same on
        // every run.
        Set<String> rPackages = new TreeSet<>();
        List<Path> libraryRes = new ArrayList<>();
        // File names of the main AARs, so an AAR also listed for tests is unpacked only once, into
        // target/classes.
        Set<String> mainAars = new HashSet<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getFileName().toString());
            Path res = work.resolve("aar").resolve(aar.getFileName().toString());
            unpackAar(aar, target.resolve("classes"), res, rPackages);
            if (Files.isDirectory(res.resolve("res"))) libraryRes.add(res.resolve("res"));
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                // Test-only AARs give classes and R packages, but no resources for aapt.
                unpackAar(aar, target.resolve("test-classes"), null, rPackages);
            }
        }
        // The app's own package gets no generated R, because its R comes from the checked-in
        // R.java.
        rPackages.remove("com.jalberen.darban");

        Path appRes = work.resolve("app/res");
        copyTree(base.resolve("src/main/res"), appRes);
        Path publicXml = appRes.resolve("values/public.xml");
        // The copy's public.xml gets its 0x7f01 and 0x7f04 ids exchanged, so aapt sees attr as the
        // first type, and the source file is never touched.
        Files.writeString(publicXml, swapTypes(Files.readString(publicXml)));
        // Runs after the copy because it writes all_ids.xml into appRes and reads the app's own
        // @+id uses from there.
        fixLibraryResources(libraryRes, appRes);

        Path extra = androidExtraPackage(work.resolve("extra"), frameworkRes, androidAll);

        // --auto-add-overlay lets the later -S folders add resources the first one lacks. The
        // app's folder comes first, so its resources win over a library's of the same name.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", extra.toString(), "-I", frameworkRes.toString(),
                "-S", appRes.toString()));
        for (Path res : libraryRes) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        // packages.get(0) needs at least one library R package. The rest, joined with ':', get
        // their own R classes too.
        List<String> packages = new ArrayList<>(rPackages);
        aapt.addAll(List.of("-F", work.resolve("raw.apk").toString(), "-m", "-J", work.resolve("r").toString(),
                "--custom-package", packages.get(0),
                "--extra-packages", String.join(":", packages.subList(1, packages.size()))));
        Files.createDirectories(work.resolve("r"));
        run(aapt);

        // aapt's binary output still numbers attr as 0x7f01, and the copy written to resources.apk
        // has the types swapped back to R.java's numbering.
        writeSwappedApk(work.resolve("raw.apk"), target.resolve("resources.apk"));
        Path rSources = target.resolve("generated-sources/r");
        // Cleared first, so R classes of libraries no longer present do not linger.
        deleteTree(rSources);
        try (Stream<Path> files = Files.walk(work.resolve("r"))) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = rSources.resolve(work.resolve("r").relativize(file).toString());
                Files.createDirectories(out.getParent());
                // The same text swap as for public.xml, so an aapt id 0x7f010005 becomes
                // 0x7f040005 in the generated R.
                Files.writeString(out, swapTypes(Files.readString(file)));
            }
        }

        // Placed under test-classes, where Robolectric reads it from the test classpath.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.apk").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=com.jalberen.darban\n");
    }

    /** Classes (classes.jar, libs/*.jar) go to classesDir; res/ goes to resOut when it is given. */
    private static void unpackAar(Path aar, Path classesDir, Path resOut, Set<String> rPackages) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().collect(Collectors.toList())) {
                String name = entry.getName();
                if (entry.isDirectory()) continue;
                // The AAR's classes.jar and any jars under libs/ are unpacked into classesDir.
                // Files.write overwrites, so when two AARs hold the same class, the one listed
                // later by list (sorted by file name) wins.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unpackJar(in, classesDir, rPackages);
                    }
                } else if (resOut != null && name.startsWith("res/")) {
                    Path out = resOut.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.write(out, in.readAllBytes());
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream jar, Path classesDir, Set<String> rPackages) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // Folders are skipped, since createDirectories makes them, and so are the jars'
            // manifests.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/MANIFEST")) continue;
            byte[] bytes = in.readAllBytes();
            Path out = classesDir.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, bytes);
            if (entry.getName().endsWith(".class")) {
                // ISO-8859-1 maps every byte to one char, so any class file decodes and the class
                // names in its constant pool stay matchable.
                Matcher m = R_REFERENCE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    String pkg = m.group(1);
                    // The framework's own R, such as android/R$attr, is not a library package,
                    // while androidx/... is kept since it doesn't start with android/.
                    if (!pkg.equals("android") && !pkg.startsWith("android/")) rPackages.add(pkg.replace('/', '.'));
                }
            }
        }
    }

    /**
     * Rewrites what aapt v1 can't read in the AARs' values (newer syntax), and declares every
     * {@code @+id/} in one values file, since aapt v1 fails on an id defined in another file.
     */
    private static void fixLibraryResources(List<Path> libraryRes, Path appRes) throws IOException {
        // Only library resources are rewritten, and the app's copy is only scanned for ids.
        List<Path> xmlFiles = new ArrayList<>();
        for (Path res : libraryRes) {
            try (Stream<Path> files = Files.walk(res)) {
                files.filter(f -> f.toString().endsWith(".xml")).forEach(xmlFiles::add);
            }
        }
        // Definitions from all libraries share one map, and a name defined twice keeps the last
        // file's value.
        Map<String, String> macros = new HashMap<>();
        for (Path file : xmlFiles) {
            Matcher m = MACRO.matcher(Files.readString(file));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        Set<String> ids = new TreeSet<>();
        try (Stream<Path> files = Files.walk(appRes)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                collectIds(Files.readString(file), ids);
            }
        }
        for (Path file : xmlFiles) {
            String text = Files.readString(file);
            // Definitions are removed and each @macro/name use is replaced by its text, so every
            // used name needs a definition in some library file.
            String fixed = MACRO.matcher(text).replaceAll("");
            fixed = MACRO_USE.matcher(fixed).replaceAll(use -> Matcher.quoteReplacement(macros.get(use.group(1))));
            // In values folders only, <id name="x"/> becomes an item of type id, a percentage
            // dimen such as 50% becomes an item of type dimen, and the format is dropped from
            // redeclared android: attrs.
            if (file.getParent().getFileName().toString().startsWith("values")) {
                fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            }
            // Ids are taken after the rewrite, so macro-substituted text is scanned too.
            collectIds(fixed, ids);
            if (!fixed.equals(text)) Files.writeString(file, fixed);
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        for (String id : ids) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // One sorted, duplicate-free declaration of every id from the app and all libraries.
        Files.writeString(appRes.resolve("values/all_ids.xml"), xml.append("</resources>\n"));
    }

    private static void collectIds(String text, Set<String> ids) {
        Matcher m = NEW_ID.matcher(text);
        while (m.find()) ids.add(m.group(1));
    }

    /**
     * The framework attrs and colors that API 30 and later added (android:lStar among them), with
     * their real ids from android-all, as a small package named android: the AARs use them, and
     * framework-res.apk (API 29) lacks them.
     */
    private static Path androidExtraPackage(Path dir, Path frameworkRes, Path androidAll) throws Exception {
        // The resources framework-res already has, as type/name pairs taken from aapt dump lines
        // such as "spec resource 0x... android:attr/name:".
        Set<String> known = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+/\\w+):")
                .matcher(output(List.of("aapt", "dump", "resources", frameworkRes.toString())));
        while (m.find()) known.add(m.group(1));
        StringBuilder values = new StringBuilder("<resources>\n"), publics = new StringBuilder("<resources>\n");
        // With a null parent, android.R is loaded from the android-all jar and not from this
        // program's own classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color")) {
                for (Field field : loader.loadClass("android.R$" + type).getFields()) {
                    String name = field.getName();
                    int id = field.getInt(null);
                    // Flagged (not yet final) APIs sit under other type ids: they are left out.
                    if (known.contains(type + "/" + name) || ((id >> 16) & 0xff) != (type.equals("attr") ? 0x01 : 0x06)) continue;
                    if (type.equals("attr")) {
                        // lStar is declared as a float, and the other attrs get no format.
                        values.append("  <attr name=\"").append(name).append(name.equals("lStar") ? "\" format=\"float\"/>\n" : "\"/>\n");
                    } else {
                        values.append("  <color name=\"").append(name).append("\">#00000000</color>\n");
                    }
                    // public.xml pins each resource to the same number it has in android-all's
                    // android.R.
                    publics.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                }
            }
        }
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/public.xml"), publics.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Path apk = dir.resolve("android-extra.apk");
        // -x makes aapt give the package framework ids (package 0x01) rather than 0x7f, which the
        // public ids need.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ---- The attr/anim type swap in aapt's output ----

    private static String swapTypes(String text) {
        // Swaps 0x7f01xxxx and 0x7f04xxxx ids in one pass, so 0x7f040012 becomes 0x7f010012. Other
        // types are left alone, and only a lowercase 0x7f0 prefix is matched.
        Matcher m = Pattern.compile("0x7f0([14])([0-9a-fA-F]{4})").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
        m.appendTail(out);
        return out.toString();
    }

    private static int swapId(int id) {
        // The upper 16 bits are package and type, so 0x7f010003 gives 0x7f01 and is returned as
        // 0x7f040003, while other types pass through.
        int type = id >>> 16;
        if (type == FIRST_TYPE) return (ATTR_TYPE << 16) | (id & 0xffff);
        if (type == ATTR_TYPE) return (FIRST_TYPE << 16) | (id & 0xffff);
        return id;
    }

    /** A Res_value at pos: references and attribute references carry ids. */
    private static void swapValue(ByteBuffer b, int pos) {
        // A Res_value is size(2), res0(1), dataType(1) and data(4). Types 0x01 and 0x02 are a
        // reference and an attribute reference, whose data is an id.
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02) b.putInt(pos + 4, swapId(b.getInt(pos + 4)));
    }

    private static void swapInt(ByteBuffer b, int pos) {
        b.putInt(pos, swapId(b.getInt(pos)));
    }

    private static void writeSwappedApk(Path in, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(in.toFile());
             ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry entry : zip.stream().collect(Collectors.toList())) {
                byte[] bytes;
                try (InputStream input = zip.getInputStream(entry)) {
                    bytes = input.readAllBytes();
                }
                // Android's binary resource formats are little-endian.
                ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapInTable(b);
                } else if (entry.getName().endsWith(".xml") && bytes.length > 8 && b.getShort(0) == 0x0003) {
                    swapInXml(b);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                // ZipOutputStream needs the size, compressed size and CRC before a STORED entry is
                // written. Other entries are written with its default, deflate.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(bytes);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(bytes.length);
                    copy.setCompressedSize(bytes.length);
                    copy.setCrc(crc.getValue());
                }
                zipOut.putNextEntry(copy);
                zipOut.write(bytes);
                zipOut.closeEntry();
            }
        }
    }

    private static void swapInTable(ByteBuffer b) {
        // Walks the table's top-level chunks from after its header up to its total size, with each
        // chunk's size at +4 giving the next. Only package chunks (0x0200) with id 0x7f are
        // changed.
        for (int pos = b.getShort(2) & 0xffff; pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            if ((b.getShort(pos) & 0xffff) == 0x0200 && b.getInt(pos + 8) == 0x7f) swapInPackage(b, pos);
        }
    }

    private static void swapInPackage(ByteBuffer b, int start) {
        // The type strings are indexed by type id - 1: swap the offsets of entries 0 and 3.
        int typeStrings = start + b.getInt(start + 268);
        // The string offsets array starts right after the type string pool's header.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets), fourth = b.getInt(offsets + 12);
        b.putInt(offsets, fourth);
        b.putInt(offsets + 12, first);
        int end = start + b.getInt(start + 4);
        // Type spec (0x0202) and type (0x0201) chunks carry the type id at +8, and 5 - id maps 1
        // to 4 and 4 to 1.
        for (int pos = start + (b.getShort(start + 2) & 0xffff); pos < end; pos += b.getInt(pos + 4)) {
            int chunk = b.getShort(pos) & 0xffff;
            if (chunk != 0x0201 && chunk != 0x0202) continue;
            int id = b.get(pos + 8);
            if (id == 1 || id == 4) b.put(pos + 8, (byte) (5 - id));
            if (chunk == 0x0201) swapInType(b, pos);
        }
    }

    private static void swapInType(ByteBuffer b, int pos) {
        // entryCount is at +12 and entriesStart at +16, and the offset array, one int per entry,
        // follows the header.
        int header = b.getShort(pos + 2) & 0xffff, count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(pos + header + 4 * i);
            // -1 marks an entry absent in this configuration.
            if (offset == -1) continue;
            int e = entries + offset, size = b.getShort(e) & 0xffff;
            // Flag 0x0001 marks a map entry: the parent id is at +8 and the count at +12, followed
            // by 12-byte maps of an attr id and a Res_value.
            if ((b.getShort(e + 2) & 0x0001) != 0) {
                swapInt(b, e + 8);
                int map = e + size;
                for (int j = 0, n = b.getInt(e + 12); j < n; j++, map += 12) {
                    swapInt(b, map);
                    swapValue(b, map + 4);
                }
            } else {
                // A plain entry's Res_value follows its header directly.
                swapValue(b, e + size);
            }
        }
    }

    private static void swapInXml(ByteBuffer b) {
        for (int pos = b.getShort(2) & 0xffff; pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            int chunk = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // 0x0180 is the resource map, with one attr id per attribute name string.
            if (chunk == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) swapInt(b, p);
            } else if (chunk == 0x0102) {
                int ext = pos + header;
                int start = b.getShort(ext + 8) & 0xffff, step = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < n; i++) swapValue(b, ext + start + i * step + 12);
            } else if (chunk == 0x0104) {
                swapValue(b, pos + header + 4);
            }
        }
    }

    // ---- Files and processes ----

    private static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as empty, so there need be no aars/test folder.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            // Sorted, so AARs are processed in file-name order on every run.
            return files.sorted().collect(Collectors.toList());
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(file).toString());
                Files.createDirectories(out.getParent());
                // Fails if the file exists, which main's deleteTree of the work folder rules out.
                Files.copy(file, out);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts children before their folders, so each folder is empty when it is
            // deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(file);
        }
    }

    private static String output(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stdout is read to the end before waitFor, so a full pipe cannot stall aapt.
        process.getInputStream().transferTo(out);
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        // The error names only the tool and its subcommand, such as "aapt package".
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + command.get(0) + " " + command.get(1));
    }
}
