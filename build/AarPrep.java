import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by maven-antrun in generate-sources (args: basedir, build dir, framework-res.apk).
 * Maven copies the AARs to aars/main and aars/test; this jetifies the ones built on the old support
 * library, unpacks every AAR, puts its classes on the main or test class path, and runs aapt once
 * for R of the app and of every library package and for the resources apk that Robolectric loads.
 */
public class AarPrep {

  /** AARs built on the old support library: their classes and layouts are moved to AndroidX. */
  static final List<String> SUPPORT_LIBRARY_GROUPS = Arrays.asList(
      "com.afollestad.", "me.zhanghai.", "com.yalantis.");

  public static void main(String[] args) throws Exception {
    File base = new File(args[0]);
    File build = new File(args[1]);
    String frameworkRes = args[2];
    File unpacked = new File(build, "aars/unpacked");

    List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
        "--auto-add-overlay", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
        "-I", frameworkRes, "-J", new File(build, "generated-sources/r").getPath(),
        "-F", new File(build, "resources.ap_").getPath(), "-S", new File(base, "src/main/res").getPath()));
    List<String> packages = new ArrayList<>();
    for (String scope : new String[] {"main", "test"}) {
      File[] aars = new File(build, "aars/" + scope).listFiles();
      if (aars == null) {
        continue;
      }
      Arrays.sort(aars);
      File classes = new File(build, scope.equals("main") ? "classes" : "test-classes");
      for (File aar : aars) {
        File dir = new File(unpacked, aar.getName().replaceAll("\\.aar$", ""));
        if (!dir.isDirectory()) {
          unpack(jetifyIfNeeded(aar, new File(build, "aars/jetified")), dir, classes);
        }
        if (scope.equals("main")) {
          File res = new File(dir, "res");
          if (res.isDirectory()) {
            command.add("-S");
            command.add(res.getPath());
          }
          packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
        }
      }
    }
    command.add("--extra-packages");
    command.add(String.join(":", packages));
    new File(build, "generated-sources/r").mkdirs();
    Process aapt = new ProcessBuilder(command).inheritIO().start();
    if (aapt.waitFor() != 0) {
      throw new IllegalStateException("aapt failed: " + String.join(" ", command));
    }

    // Robolectric's binary resources mode finds the manifest and resources through this file.
    File config = new File(build, "test-classes/com/android/tools/test_config.properties");
    config.getParentFile().mkdirs();
    Files.write(config.toPath(), ("android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath()
        + "\nandroid_resource_apk=" + new File(build, "resources.ap_").getAbsolutePath()
        + "\nandroid_custom_package=com.brirofen.jpg2pdf\n").getBytes(StandardCharsets.UTF_8));
  }

  static File jetifyIfNeeded(File aar, File outDir) {
    boolean supportLibrary = false;
    for (String group : SUPPORT_LIBRARY_GROUPS) {
      supportLibrary |= aar.getName().startsWith(group);
    }
    if (!supportLibrary) {
      return aar;
    }
    outDir.mkdirs();
    File out = new File(outDir, aar.getName());
    Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, true, null);
    processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
    return out;
  }

  /** Unpacks the AAR into dir and its classes.jar and libs/*.jar into classes. */
  static void unpack(File aar, File dir, File classes) throws IOException {
    extract(aar, dir);
    // aapt 1 rejects the <id name=".."/> form that newer libraries use in values.
    File values = new File(dir, "res/values");
    File[] files = values.listFiles();
    if (files != null) {
      for (File xml : files) {
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        if (!fixed.equals(text)) {
          Files.write(xml.toPath(), fixed.getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    List<File> jars = new ArrayList<>();
    jars.add(new File(dir, "classes.jar"));
    File[] libs = new File(dir, "libs").listFiles();
    if (libs != null) {
      jars.addAll(Arrays.asList(libs));
    }
    for (File jar : jars) {
      if (jar.isFile() && jar.getName().endsWith(".jar")) {
        extract(jar, classes);
      }
    }
  }

  static void extract(File zip, File to) throws IOException {
    try (ZipFile file = new ZipFile(zip)) {
      Enumeration<? extends ZipEntry> entries = file.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        if (entry.isDirectory() || entry.getName().startsWith("META-INF/") && !entry.getName().startsWith("META-INF/services/")) {
          continue;
        }
        Path target = to.toPath().resolve(entry.getName());
        Files.createDirectories(target.getParent());
        try (InputStream in = file.getInputStream(entry)) {
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static String manifestPackage(File manifest) throws IOException {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
        new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
    if (!m.find()) {
      throw new IllegalStateException("no package in " + manifest);
    }
    return m.group(1);
  }
}
