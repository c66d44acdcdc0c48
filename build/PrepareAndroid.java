/*
 * main runs a fixed sequence of steps. First, linkSources rebuilds the tree of source links. Next,
 * unpack reads each AAR: unjar copies its classes out, patch rewrites its XML resources, and its
 * manifest package and R.txt are collected. One aapt run over all resource folders then produces
 * the app's R classes and a merged R.txt. readValues turns that file into a lookup by kind and
 * name, and writeLibraryR uses it to give each library's symbols their final ids. The AAR loop
 * fills the libraries map and the folder list that the aapt command and the R step read, so it
 * must come first.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (java build/PrepareAndroid.java TARGET FRAMEWORK_APK
 * EXCLUDED): links the sources of src/main/java that the exclusion list leaves in into
 * target/generated-sources/app, the tree both compilers read; unpacks the AARs' classes into target/classes (test-only AARs into target/test-classes), links
 * the app's and the AARs' resources with Debian's aapt, writes R for the app and one R per library
 * package, and writes Robolectric's test_config.properties.
 */
public class PrepareAndroid {

  public static void main(String[] args) throws Exception {
    // Made absolute because these paths are written into the properties file, where a relative
    // path would depend on the reader's working directory.
    Path target = Path.of(args[0]).toAbsolutePath();
    String framework = args[1];
    // The sources, manifest, res and assets are all taken relative to the working directory, which
    // must therefore be the project root.
    Path base = Path.of("").toAbsolutePath();
    linkSources(base.resolve("src/main/java"), target.resolve("generated-sources/app"), args[2]);
    Path resDir = target.resolve("aar-res");
    // Insertion-ordered, so R files are written in AAR order. A later AAR with the same package
    // replaces the earlier one's R.txt.
    Map<String, Path> libraries = new LinkedHashMap<>(); // package -> R.txt
    List<String> resFolders = new ArrayList<>();
    // Holds the file names of the main AARs, so a test AAR whose classes are already unpacked into
    // classes is not unpacked a second time.
    TreeSet<String> mainAars = new TreeSet<>();
    for (Path aar : list(target.resolve("aars"))) {
      mainAars.add(aar.getFileName().toString());
      unpack(aar, target.resolve("classes"), resDir.resolve(name(aar)), libraries, resFolders);
    }
    for (Path aar : list(target.resolve("test-aars"))) {
      if (!mainAars.contains(aar.getFileName().toString())) {
        // Null res, map and list: only the classes of test AARs are kept, and their resources are
        // never linked.
        unpack(aar, target.resolve("test-classes"), null, null, null);
      }
    }
    Path gen = target.resolve("generated-sources/r");
    Path symbols = target.resolve("r-symbols");
    Files.createDirectories(gen);
    Files.createDirectories(symbols);
    // -m creates package folders under gen, and --output-text-symbols writes the merged R.txt that
    // readValues reads. The app's res comes first among the -S folders, and aapt gives earlier
    // folders precedence. --auto-add-overlay lets the AAR folders add resources that the app's res
    // does not define.
    List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--min-sdk-version", "21", "--target-sdk-version", "34",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
        "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
        "--extra-packages", "be.valdalor", "-F", target.resolve("resources.ap_").toString(),
        "-S", base.resolve("src/main/res").toString()));
    for (String folder : resFolders) {
      command.add("-S");
      command.add(folder);
    }
    // aapt's output goes to the build log, and a non-zero exit ends the build with an exception.
    Process aapt = new ProcessBuilder(command).inheritIO().start();
    if (aapt.waitFor() != 0) {
      throw new IllegalStateException("aapt failed");
    }
    Map<String, String> values = readValues(symbols.resolve("R.txt"));
    // Only libraries whose AAR had both a manifest package and a non-empty R.txt are in this map.
    for (Map.Entry<String, Path> library : libraries.entrySet()) {
      writeLibraryR(gen, library.getKey(), library.getValue(), values);
    }
    Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
        + "android_custom_package=com.ralnetix.dh\n");
  }

  /** Links each source file that no pattern of the exclusion list matches into the compiled tree. */
  static void linkSources(Path sources, Path tree, String excluded) throws IOException {
    List<PathMatcher> matchers = new ArrayList<>();
    for (String pattern : excluded.split("[,\\s]+")) {
      if (!pattern.isEmpty()) {
        matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
      }
    }
    // The old tree is removed first so that a newly excluded or deleted file leaves no stale link.
    // Reverse order deletes children before their folders, and the walk does not follow links, so
    // only links and folders are deleted.
    if (Files.exists(tree)) {
      try (Stream<Path> old = Files.walk(tree)) {
        for (Path p : old.sorted(Comparator.reverseOrder()).toList()) {
          Files.delete(p);
        }
      }
    }
    try (Stream<Path> files = Files.walk(sources)) {
      for (Path file : files.filter(Files::isRegularFile).toList()) {
        Path relative = sources.relativize(file);
        if (matchers.stream().noneMatch(m -> m.matches(relative))) {
          Path link = tree.resolve(relative);
          Files.createDirectories(link.getParent());
          // Each link points to the absolute source file, so edits in src/main/java are compiled
          // without rerunning this step. Added or removed files need another run.
          Files.createSymbolicLink(link, file);
        }
      }
    }
  }

  /**
   * A missing folder yields no AARs. The sort fixes the unpacking order, which decides which copy
   * wins when two AARs write the same class or resource path (the later one) and sets the order of
   * the -S folders.
   */
  static List<Path> list(Path folder) throws IOException {
    if (!Files.isDirectory(folder)) {
      return List.of();
    }
    try (Stream<Path> files = Files.list(folder)) {
      return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
    }
  }

  static String name(Path aar) {
    // Example: lib.aar becomes lib, the folder under aar-res that holds its resources and R.txt.
    return aar.getFileName().toString().replaceAll("\\.aar$", "");
  }

  static void unpack(Path aar, Path classes, Path res, Map<String, Path> libraries, List<String> resFolders)
      throws IOException {
    String manifest = null;
    byte[] rTxt = null;
    boolean hasRes = false;
    // Reads the AAR once, as a stream. Test AARs pass null res, libraries and resFolders, so their
    // res entries are skipped and the method returns once the classes are out.
    try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        String name = entry.getName();
        if (entry.isDirectory()) {
          continue;
        }
        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
          // Nested jars under libs/ are read straight from the open entry, without being written
          // out first.
          unjar(zip, classes);
        } else if (name.equals("AndroidManifest.xml")) {
          manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } else if (name.equals("R.txt")) {
          rTxt = zip.readAllBytes();
        } else if (res != null && name.startsWith("res/")) {
          hasRes = true;
          Path out = res.resolve(name);
          Files.createDirectories(out.getParent());
          if (name.endsWith(".xml")) {
            Files.writeString(out, patch(name, new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
          } else {
            // Copies only the current entry, since the zip stream ends each read at the end of
            // that entry.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
    // An AAR without a manifest adds neither its res folder nor an R file.
    if (libraries == null || manifest == null) {
      return;
    }
    if (hasRes) {
      resFolders.add(res.resolve("res").toString());
    }
    // The package is taken from the first package attribute in the raw manifest text. With no such
    // attribute, or with an empty R.txt, no library R is written, though the res folder is still
    // linked.
    Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    if (rTxt != null && rTxt.length > 0 && pkg.find()) {
      // R.txt is saved beside the unpacked res, as that AAR's list of symbol names for
      // writeLibraryR.
      Path file = res.resolve("R.txt");
      Files.createDirectories(res);
      Files.write(file, rTxt);
      libraries.put(pkg.group(1), file);
    }
  }

  static void unjar(InputStream in, Path classes) throws IOException {
    // The jar stream wraps the AAR stream and is not closed, because closing it would close the
    // AAR stream too. Jar manifests and module-info classes are not copied. Any other file at the
    // same path from a later jar replaces the earlier one.
    ZipInputStream jar = new ZipInputStream(in);
    for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
      String name = entry.getName();
      if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) {
        continue;
      }
      Path out = classes.resolve(name);
      Files.createDirectories(out.getParent());
      Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Rewrites the newer resource syntax that aapt v1 rejects. */
  static String patch(String name, String xml) {
    if (name.startsWith("res/values")) {
      // Example: <id name="title"/> becomes <item type="id" name="title"/>.
      xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      // This line and the next drop format from attr declarations of android: attributes,
      // whichever side of name it stands on. Both <attr format="string" name="android:text"/> and
      // <attr name="android:text" format="string"/> become <attr name="android:text"/>.
      xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
      xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
    } else {
      // Outside values, every "@id/ reference becomes "@+id/, which declares the id where it is
      // used if no values file declares it.
      xml = xml.replace("\"@id/", "\"@+id/");
    }
    return xml;
  }

  static Map<String, String> readValues(Path rTxt) throws IOException {
    Map<String, String> values = new HashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      // Each line reads "type kind name value"; for example, "int id title 0x7f0a0001" gives the
      // key "id title". The limit of 4 keeps a styleable's value, such as "{ 0x1, 0x2 }", in one
      // part.
      String[] parts = line.split(" ", 4);
      values.put(parts[1] + " " + parts[2], parts[3]);
    }
    return values;
  }

  static void writeLibraryR(Path gen, String pkg, Path rTxt, Map<String, String> values) throws IOException {
    // Holds one inner class per kind, in the order each kind first appears in the library's R.txt.
    Map<String, StringBuilder> classes = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      String[] parts = line.split(" ", 4);
      // The library's own ids only supply names; each value comes from the app's merged R.txt, and
      // names the app lacks are left out. For example, the library line "int string hello
      // 0x7f0f0001" with the app's "int string hello 0x7f120034" gives public static int hello =
      // 0x7f120034; in class string.
      String value = values.get(parts[1] + " " + parts[2]);
      if (parts.length < 4 || value == null) {
        continue;
      }
      String type = parts[0].equals("int[]") ? "int[]" : "int";
      // Arrays keep aapt's brace list, so the initializer reads new int[] { ... }.
      String init = type.equals("int[]") ? "new int[] " + value : value;
      classes.computeIfAbsent(parts[1], k -> new StringBuilder())
          .append("    public static ").append(type).append(' ').append(parts[2]).append(" = ")
          .append(init).append(";\n");
    }
    StringBuilder source = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    classes.forEach((type, body) -> source.append("  public static final class ").append(type)
        .append(" {\n").append(body).append("  }\n"));
    source.append("}\n");
    // Example: package com.example.lib is written to gen/com/example/lib/R.java.
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    // These two packages are not written here. be.valdalor is already in aapt's own -J output
    // through --extra-packages, so writing it here would replace that file.
    if (!pkg.equals("com.ralnetix.dh") && !pkg.equals("be.valdalor")) {
      Files.createDirectories(out.getParent());
      Files.writeString(out, source);
    }
  }
}
