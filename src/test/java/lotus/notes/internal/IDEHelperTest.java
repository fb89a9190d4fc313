/*
 * These tests call IDEHelper's static jar and compile methods on files they build in a JUnit
 * temporary directory. The write and zip helpers make the inputs. The jar tests compare entry
 * names, and the compile tests read the major version of out/a/B.class. The last test runs
 * IDEHelperExample in a separate JVM, so the stdout and stderr it checks are the child process's
 * real streams.
 */
package lotus.notes.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * The IDE's calls of IDEHelper: list, extract and create jars, and compile sources.
 */
class IDEHelperTest
{
  /**
   * JUnit gives each test its own new directory and deletes it afterwards, so fixed names such as
   * out, a.jar and src never clash between tests.
   */
  @TempDir
  Path m_tmp;

  /**
   * Parent directories are created first so nested names like src/a/B.java work. The path comes
   * back as a string because IDEHelper takes paths as strings.
   */
  private String write(String name, String text) throws IOException
  {
    Path file = m_tmp.resolve(name);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes());
    return file.toString();
  }

  /**
   * Each file entry's content is its own name, so an extracted file can be checked against the
   * name it came from, as the extract test does with a/B.txt.
   */
  private String zip(String name, String... entries) throws IOException
  {
    Path file = m_tmp.resolve(name);
    try (ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(file)))
    {
      for (String entry : entries)
      {
        zout.putNextEntry(new ZipEntry(entry));
        // A name ending in "/" becomes a directory entry with no data.
        if (!entry.endsWith("/"))
          zout.write(entry.getBytes());
      }
    }
    return file.toString();
  }

  @Test
  void listJarLeavesOutDirectoriesAndMetaInf() throws IOException
  {
    // The expected list drops both the directory entry a/ and the META-INF entry, and keeps the
    // rest in the order they were zipped.
    String jar = zip("a.jar", "META-INF/MANIFEST.MF", "a/", "a/B.class", "c.txt");
    assertArrayEquals(new String[] { "a/B.class", "c.txt" }, IDEHelper.listJar(jar));
  }

  @Test
  void extractJarWritesTheFilesAndRefusesEntriesOutsideTheDirectory() throws IOException
  {
    String out = m_tmp.resolve("out").toString();
    assertTrue(IDEHelper.extractJar(zip("a.jar", "META-INF/x", "a/", "a/B.txt"), out));
    assertEquals("a/B.txt", new String(Files.readAllBytes(m_tmp.resolve("out/a/B.txt"))));
    // META-INF/x was in the jar, yet no META-INF directory may appear among the extracted files.
    assertFalse(new File(out, "META-INF").exists());

    // The entry ../outside.txt resolves one level above out. The call must throw instead of
    // writing it, and the next check confirms no file landed in the temporary directory.
    IOException e = assertThrows(IOException.class,
                                 () -> IDEHelper.extractJar(zip("evil.zip", "../outside.txt"), out));
    assertEquals("../outside.txt: entry is outside the target directory", e.getMessage());
    assertFalse(m_tmp.resolve("outside.txt").toFile().exists());
  }

  @Test
  void createJarHoldsEveryFileAndIsFalseWithoutFiles() throws IOException
  {
    // The source tree holds a nested file, an empty file and a directory with no files. Only the
    // two files should become entries, named relative to src.
    write("src/a/B.txt", "b");
    write("src/empty.txt", "");
    Files.createDirectories(m_tmp.resolve("src/none"));
    String jar = m_tmp.resolve("new.jar").toString();
    assertTrue(IDEHelper.createJar(jar, m_tmp.resolve("src").toString()));
    String[] names = IDEHelper.listJar(jar);
    // The order of the directory walk is not fixed, so the names are sorted before comparing.
    Arrays.sort(names);
    assertArrayEquals(new String[] { "a/B.txt", "empty.txt" }, names);

    // A directory that holds no files gives false instead of a jar.
    assertFalse(IDEHelper.createJar(jar, m_tmp.resolve("src/none").toString()));
  }

  private String source() throws IOException
  {
    // Every call rewrites the same file, so repeated compiles in one test use the same class a.B.
    return write("src/a/B.java", "package a;\npublic class B { int f(int x) { return x; } }\n");
  }

  // The class file's major version
  private int major() throws IOException
  {
    byte[] code = Files.readAllBytes(m_tmp.resolve("out/a/B.class"));
    // A class file starts with a 4-byte magic number and a 2-byte minor version, so bytes 6 and 7
    // hold the big-endian major version. For example, 0 and 52 give 52, the Java 8 format.
    return (code[6] << 8) | code[7];
  }

  @Test
  void compileForTheCurrentVersionWithBothDebugFlags() throws IOException
  {
    assertTrue(IDEHelper.compile(m_tmp.resolve("out").toString(), new String[] { source() }, "", 2,
                                 true, true, "CurrentJavaVersion"));
    // The major version is the Java feature release plus 44, so a run on Java 17 expects 61.
    assertEquals(Runtime.version().feature() + 44, major());
  }

  @Test
  void compileForTheCompilerDefaultAndAVersionInRange() throws IOException
  {
    String out = m_tmp.resolve("out").toString();
    // The test expects the compiler's default target to match the feature version of the JVM
    // running the test.
    assertTrue(IDEHelper.compile(out, new String[] { source() }, "", 2, false, true, "JavaCompilerDefault"));
    assertEquals(Runtime.version().feature() + 44, major());
    // The second compile writes into the same out directory, so major() then reads the class built
    // for target 1.8.
    assertTrue(IDEHelper.compile(out, new String[] { source() }, "", 2, false, false, "1.8"));
    assertEquals(52, major());
  }

  @Test
  void compileWarnsOfATargetOutOfRangeAndFallsBackTo12() throws IOException
  {
    // System.out is swapped for a buffer to catch IDEHelper's warning. The finally block restores
    // it even if compile throws.
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    boolean ok;
    try
    {
      ok = IDEHelper.compile(m_tmp.resolve("out").toString(), new String[] { source() }, "", 2,
                             false, false, "9.9");
    }
    finally
    {
      System.setOut(old);
    }
    // The expected text includes the warning's exact indentation and line break.
    assertTrue(printed.toString().contains("        JavaCompilerTarget=9.9\n    Compiling for target 1.2 instead."));
    // this compiler no longer writes 1.2 classes
    assertFalse(ok);
  }

  @Test
  void compileErrorsGoToTheDescriptorGiven() throws Exception
  {
    String bad = write("Bad.java", "class Bad { int x = ; }\n");
    // This is the directory or jar that IDEHelper was loaded from, used as the child JVM's
    // classpath.
    String classes = new File(IDEHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    // The arguments are the action, the output directory, the target and the source with a syntax
    // error.
    Process ide = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                                     "lotus.notes.internal.IDEHelperExample", "compile",
                                     m_tmp.resolve("out").toString(), "CurrentJavaVersion", bad).start();
    // Both streams are read to their end before waiting for the child process to exit.
    String stdout = new String(ide.getInputStream().readAllBytes());
    String stderr = new String(ide.getErrorStream().readAllBytes());
    ide.waitFor();
    // Only the result false reaches standard output. The compiler's message, with its file:line
    // prefix, must appear on standard error.
    assertEquals("false\n", stdout);
    assertTrue(stderr.contains("Bad.java:1: error: illegal start of expression"), stderr);
  }
}
