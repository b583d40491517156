// Build helper, run by the pom (exec-maven-plugin, generate-sources) with the JDK alone.
// Maven has no Android plugin here, so this does an Android build's resource part:
// - unpacks the classes of every AAR that Maven copied to target/aars (main ones into
//   target/classes, test-only ones into target/test-classes);
// - copies each AAR's resources to target/aar-res, made readable for Debian's aapt (API 29);
// - runs aapt once: R.java for the app, its extra packages and the libraries whose classes
//   read their own R, and the resource package target/resources.ap_;
// - writes Robolectric's com/android/tools/test_config.properties (absolute paths).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String APP_EXTRA_PACKAGES = "com.telvelix.phone:com.galvilio.mas.sdk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path resOut = target.resolve("aar-res");
        deleteTree(resOut);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> mainNames = new HashSet<>();
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) { ds.forEach(aars::add); }
            Collections.sort(aars);
            for (Path aar : aars) {
                String name = aar.getFileName().toString();
                if (scope.equals("test") && mainNames.contains(name)) continue;
                mainNames.add(name);
                Path classesOut = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                Path res = resOut.resolve(name.replace(".aar", ""));
                String pkg = unpack(aar, classesOut, res);
                if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
                if (pkg != null && readsOwnR) packages.add(pkg);
            }
        }
        // material's styles override appcompat's of the same name, so it goes first
        resDirs.sort(Comparator.comparing((String d) -> !d.contains("material")));
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        packages.add(APP_EXTRA_PACKAGES);
        cmd.addAll(List.of("-J", gen.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // android:lStar (API 31) was dropped above; core's classes read it at the index of the
        // app's own lStar attribute, which stands for it on older Androids
        try (var rs = Files.walk(gen)) {
            for (Path r : (Iterable<Path>) rs.filter(f -> f.endsWith("R.java"))::iterator) {
                String java = Files.readString(r);
                if (java.contains("int ColorStateListItem_lStar") && !java.contains("ColorStateListItem_android_lStar")) {
                    Files.writeString(r, java.replaceFirst("(public static final int ColorStateListItem_lStar\\s*=\\s*\\w+;)",
                            "$1 public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;"));
                }
            }
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.telvelix.ott\n");
    }

    static boolean readsOwnR;

    /** Unpacks one AAR; returns its manifest package. */
    static String unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        String pkg = null;
        List<byte[]> jars = new ArrayList<>();
        Set<String> usedIds = new TreeSet<>(), declaredIds = new HashSet<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(data, StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    jars.add(data);
                } else if (n.startsWith("res/") && !newerThanFramework(n)) {
                    Path out = resOut.resolve(n);
                    Files.createDirectories(out.getParent());
                    if (n.endsWith(".xml")) {
                        data = forAapt(data);
                        String xml = new String(data, StandardCharsets.UTF_8);
                        usedIds.addAll(matches("\"@id/(\\w+)\"", xml));
                        declaredIds.addAll(matches("<item type=\"id\" name=\"(\\w+)\"", xml));
                        declaredIds.addAll(matches("<item name=\"(\\w+)\" type=\"id\"", xml));
                    }
                    Files.write(out, data);
                }
            }
        }
        // aapt v1 wants an id declared before a layout refers to it by @id
        usedIds.removeAll(declaredIds);
        if (!usedIds.isEmpty()) {
            StringBuilder ids = new StringBuilder("<resources>\n");
            for (String id : usedIds) ids.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.createDirectories(resOut.resolve("res/values"));
            Files.writeString(resOut.resolve("res/values/predeclared_ids.xml"), ids.append("</resources>\n"));
        }
        readsOwnR = false;
        String rRef = pkg == null ? null : pkg.replace('.', '/') + "/R$";
        for (byte[] jar : jars) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                    byte[] data = in.readAllBytes();
                    if (rRef != null && !readsOwnR && e.getName().endsWith(".class")
                            && new String(data, StandardCharsets.ISO_8859_1).contains(rRef)) readsOwnR = true;
                    Path out = classesOut.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                }
            }
        }
        return pkg;
    }

    /** Resource folders for API levels above the framework that aapt links against (29). */
    static boolean newerThanFramework(String entry) {
        Matcher m = Pattern.compile("-v(\\d+)(/|-)").matcher(entry);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /** Rewrites what aapt v1 does not read in resources made for aapt2. */
    static byte[] forAapt(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        s = s.replaceAll("\\s*android:lStar=\"[^\"]*\"", "").replace("<attr name=\"android:lStar\"/>", "");
        s = s.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>");
        s = s.replaceAll("<attr format=\"[^\"]*\" name=(\"android:[^\"]*\")\\s*/>", "<attr name=$1/>");
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static List<String> matches(String regex, String s) {
        List<String> found = new ArrayList<>();
        for (Matcher m = Pattern.compile(regex).matcher(s); m.find(); ) found.add(m.group(1));
        return found;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
