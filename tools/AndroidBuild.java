/*
 * Runs once per build and fills target/classes, target/test-classes, target/aapt and
 * generated-sources/library-r, in a fixed order of steps. The main AARs are unpacked first, and
 * their res folders (after fixResources) and R.txt paths are collected for the aapt call and for
 * writeLibraryR. The pinned public.xml must exist before aapt runs, and aapt's merged R.txt must
 * exist before checkCommittedIds and writeLibraryR read it. readCommittedR feeds both the pinning
 * and the check, so both see the same type and name map of the committed R.java. A nonzero aapt
 * exit or any id that differs from R.java stops the build with an IllegalStateException.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin before compiling:
 * unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
 * test AARs into target/test-classes), links src/main/res with the AARs' res through Debian's aapt
 * against framework-res.apk, with the ids of the committed R.java pinned by a generated public.xml,
 * writes each library's R class with the merged ids, and writes Robolectric's test_config.properties.
 */
public class AndroidBuild {

    /**
     * Passed to aapt with -I, so android: attributes and styles resolve against it; the path is
     * fixed rather than configured.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project root, and every other path is resolved from it.
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path work = target.resolve("aapt");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // The work folder is wiped on each run, so unpacked AARs, res folders or an R.txt from an
        // earlier build cannot leak into this link.
        deleteTree(work);
        Files.createDirectories(work);

        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // A test AAR with the same file name as a main AAR is skipped, so its classes are unpacked
        // only once, into target/classes.
        List<Path> testAars = list(target.resolve("aars/test")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        List<String> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            // The folder name is the file name with ".aar" removed, e.g. foo-1.0.aar gives
            // aapt/aars/foo-1.0.
            Path dir = work.resolve("aars").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir);
            unpackClasses(dir, classes);
            // Only a res folder with at least one entry is fixed and linked, but the package and
            // R.txt are recorded even without res, so writeLibraryR still writes that library's R
            // class.
            if (Files.isDirectory(dir.resolve("res")) && list(dir.resolve("res")).size() > 0) {
                fixResources(dir.resolve("res"));
                resDirs.add(dir.resolve("res").toString());
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // The map is keyed by manifest package, so a later AAR (in sorted file-name order)
            // with the same package replaces the earlier one's R.txt.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) {
                libraryRTxt.put(pkg, dir.resolve("R.txt"));
            }
        }
        // Test AARs contribute classes only; their res and R.txt are neither linked nor turned
        // into R classes.
        for (Path aar : testAars) {
            Path dir = work.resolve("aars").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir);
            unpackClasses(dir, testClasses);
        }

        // Pins the committed R.java's ids.
        Path pinned = work.resolve("pinned/values");
        Files.createDirectories(pinned);
        // Writes public.xml and ids.xml into pinned/values, whose parent is passed to aapt as the
        // first -S folder.
        writePublicXml(base.resolve("src/main/java/com/velralio/velralio/R.java"), pinned);

        // -F writes the linked package that test_config.properties points to, -J receives aapt's
        // R.java, and --output-text-symbols writes the R.txt that readRTxt reads next; the -S
        // folders follow in the order pinned values, src/main/res, then each library's res in
        // sorted AAR order.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", work.resolve("resources.ap_").toString(),
                "-J", work.resolve("java").toString(), "--output-text-symbols", work.toString(),
                "-S", pinned.getParent().toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // aapt writes its R.java into this folder, so it is created before the process starts.
        Files.createDirectories(work.resolve("java"));
        // inheritIO sends aapt's output to the build console, and a nonzero exit aborts before any
        // R file is read.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> merged = readRTxt(work.resolve("R.txt"));
        // Fails if linking dropped any field of the committed R.java or gave it another id, so the
        // committed R class and resources.ap_ stay in step.
        checkCommittedIds(base.resolve("src/main/java/com/velralio/velralio/R.java"), merged);
        Path rOut = target.resolve("generated-sources/library-r");
        // Old sources are removed, so a library that is no longer among the AARs leaves no stale R
        // class behind.
        deleteTree(rOut);
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            // The app's own package is skipped because its R class is the committed R.java.
            if (!lib.getKey().equals("com.velralio.velralio")) {
                writeLibraryR(lib.getKey(), lib.getValue(), merged, rOut);
            }
        }

        // Robolectric reads this file from the test classpath to find the manifest, the linked
        // resources and the package of R.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + work.resolve("resources.ap_"),
                "android_custom_package=com.velralio.velralio"));
    }

    /**
     * Returns an empty list for a missing folder; the sort keeps the AAR order, and with it the -S
     * order and which R.txt wins a package, the same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Reverse lexicographic order puts each child (a/b) before its parent (a), so every folder is
     * already empty when Files.delete reaches it.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }

    /**
     * Extracts every entry under the given folder, overwriting existing files, so when two jars
     * hold the same path the one unpacked last wins.
     */
    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, is
                // skipped instead of being written outside it.
                if (!out.startsWith(to)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only the current entry, because ZipInputStream signals end
                    // of stream at the end of each entry.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Puts an unpacked AAR's classes.jar and libs/*.jar into the given classes folder. */
    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        // classes.jar comes first and the libs jars follow in sorted order, which decides which
        // copy of a duplicate class file is kept.
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) {
            jars.add(aarDir.resolve("classes.jar"));
        }
        jars.addAll(list(aarDir.resolve("libs")));
        for (Path jar : jars) {
            // Only files ending in .jar are unpacked; anything else in libs is ignored.
            if (jar.toString().endsWith(".jar")) {
                unzip(jar, classes);
            }
        }
        // Every jar unpacks its manifest to the same path, and it is deleted afterwards so none of
        // them remains in the classes folder.
        Files.deleteIfExists(classes.resolve("META-INF/MANIFEST.MF"));
    }

    /**
     * aapt 1 reads neither <id name="x"/> nor format= on an android: attr inside values, and takes
     * an @id only after its @+id: every @+id of the library is declared in values first.
     */
    static void fixResources(Path res) throws IOException {
        // The TreeSet keeps one declaration per name in a stable order, e.g. @+id/title in two
        // layouts gives a single <item type="id" name="title"/>.
        Set<String> ids = new TreeSet<>();
        try (Stream<Path> s = Files.walk(res)) {
            // Every .xml file is scanned, values files included.
            for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                while (m.find()) {
                    ids.add("<item type=\"id\" name=\"" + m.group(1) + "\"/>");
                }
            }
        }
        Files.createDirectories(res.resolve("values"));
        // The file is written even when no @+id is found (then as an empty <resources>), replacing
        // any file of that name.
        Files.write(res.resolve("values/aapt_ids.xml"), ("<resources>" + String.join("", ids) + "</resources>").getBytes(StandardCharsets.UTF_8));
        try (Stream<Path> s = Files.walk(res)) {
            // Only files directly inside a folder whose name starts with values, such as values or
            // values-v21, are rewritten.
            for (Path p : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                // <id name="x"/> becomes <item type="id" name="x"/>, and format= is dropped from
                // an android: attr whether it comes before or after the name, e.g. <attr
                // name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                // A file is written back only when a rewrite changed it.
                if (!fixed.equals(xml)) {
                    Files.write(p, fixed.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Takes the first package="..." in the manifest text, and returns null when the file or the
     * attribute is missing, in which case main skips that AAR's R.txt.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only int fields with hex values match, so int[] arrays and decimal constants in R.java are
     * neither pinned nor checked.
     */
    static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");

    /** Reads the committed R.java as type -> (name -> id). */
    static Map<String, Map<String, String>> readCommittedR(Path rJava) throws IOException {
        Map<String, Map<String, String>> types = new LinkedHashMap<>();
        // type is the most recent nested class seen; a field line before any class line is
        // ignored, and a class name seen twice starts its map again.
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = R_CLASS.matcher(line), f = R_FIELD.matcher(line);
            if (c.find()) {
                type = c.group(1);
                types.put(type, new LinkedHashMap<>());
            } else if (f.find() && type != null) {
                types.get(type).put(f.group(1), f.group(2));
            }
        }
        return types;
    }

    static void writePublicXml(Path rJava, Path values) throws IOException {
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> type : readCommittedR(rJava).entrySet()) {
            for (Map.Entry<String, String> e : type.getValue().entrySet()) {
                // R field names use '_' where style names use '.'.
                String name = type.getKey().equals("style") ? e.getKey().replace('_', '.') : e.getKey();
                pub.append("  <public type=\"").append(type.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"").append(e.getValue()).append("\"/>\n");
                // ids.xml declares every pinned id, so each one exists as a resource even when no
                // layout creates it with @+id.
                if (type.getKey().equals("id")) {
                    ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
            }
        }
        Files.write(values.resolve("public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(values.resolve("ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Reads an R.txt as "type name" -> value. */
    static Map<String, String> readRTxt(Path rTxt) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps an int[] line's brace list whole in parts[3], e.g. "int id
            // title 0x7f0a0012" gives the key "id title" with the value 0x7f0a0012; lines with
            // fewer parts are skipped.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                values.put(parts[1] + " " + parts[2], parts[3]);
            }
        }
        return values;
    }

    static void checkCommittedIds(Path rJava, Map<String, String> merged) throws IOException {
        for (Map.Entry<String, Map<String, String>> type : readCommittedR(rJava).entrySet()) {
            for (Map.Entry<String, String> e : type.getValue().entrySet()) {
                String got = merged.get(type.getKey() + " " + e.getKey());
                // Integer.decode compares numbers, not text, so 0x7F0A0001 and 0x7f0a0001 count as
                // equal; a name that is missing from the merged R.txt also fails.
                if (got == null || Integer.decode(got).intValue() != Integer.decode(e.getValue()).intValue()) {
                    throw new IllegalStateException("R." + type.getKey() + "." + e.getKey() + " is " + got + ", R.java says " + e.getValue());
                }
            }
        }
    }

    /** Writes a library's R class: its own R.txt's names with the merged ids. */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> merged, Path out) throws IOException {
        // The TreeMap orders the nested classes by type name, while the fields keep the order of
        // the library's R.txt.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) {
                continue;
            }
            String value = merged.get(parts[1] + " " + parts[2]);
            // A name that is not in the merged R.txt is left out, rather than given the library's
            // own value.
            if (value == null) {
                continue;
            }
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static ").append(parts[0].equals("int[]") ? "int[] " : "int ")
                    .append(parts[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        // The output path follows the package, e.g. a.b gives library-r/a/b/R.java.
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, src.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
