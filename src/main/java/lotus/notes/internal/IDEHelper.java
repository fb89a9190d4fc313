package lotus.notes.internal;

import com.sun.tools.javac.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lotus.domino.JavaString;

///////////////////////////////////////////////////////////////////////////////
// Package-only helper for compiling source code and reading/writing jar/zip
// files.
///////////////////////////////////////////////////////////////////////////////
class IDEHelper
{
 /**
  * Read a jar file and return an array of files it contains
  */
  static String[] listJar(String jarfile)
    throws IOException
  {
    // Open jar file
    FileInputStream fin = new FileInputStream(jarfile);
    // Entries come back in archive order. Directory entries and anything under META-INF/ are left
    // out, so a jar holding only a manifest yields an empty array.
    ZipInputStream zin = new ZipInputStream(fin);
    ZipEntry zentry;        //lint !e578
    Vector zlist = new Vector();

    // Iterate through the entries in the jar file; the jar is closed even when reading it fails
    try {
    while (true) {
      // Get next entry
      if ( (zentry = zin.getNextEntry()) == null )
      {
        break;
      }
        
      String fname = zentry.getName();
      // Only the name is needed, so the rest of this entry's data is skipped before the next
      // header is read.
      zin.closeEntry();

      // If not a directory entry, add name to vector
      if ( (!zentry.isDirectory()) &&
           (!fname.startsWith("META-INF/")) )
      {
        zlist.addElement(fname);
      }
    }
    } finally {
      zin.close();
    }

    // Copy the entry names into a String array
    String[] names = new String[zlist.size()];
    zlist.copyInto(names);

    return names;
  }

 /**
  * Extract the files from a jar into a directory and return true on success.
  */
  static boolean extractJar(String jarfile,String dirpath)
    throws IOException
  {
    
    // Open jar file
    FileInputStream fin = new FileInputStream(jarfile);
    ZipInputStream zin = new ZipInputStream(fin);
    ZipEntry zentry;         /*lint !e578*/

    // Iterate through the entries in the jar file; the jar is closed even when an entry fails
    try {
    while (true) {
      // Get next entry
      if ( (zentry = zin.getNextEntry()) == null )
      {
        break;
      }

      String fname = zentry.getName();

      // If not a directory entry, extract it
      if ( (!zentry.isDirectory()) &&
           (!fname.startsWith("META-INF/")) )
      {
        // Get filename, create parent directory if necessary and
        // open file for write
        File of = new File(dirpath, fname.replace('/',File.separatorChar));

        // Refuse entries whose path leads outside the target directory
        File base = new File(dirpath, "").getCanonicalFile();
        // Both paths are canonical, and Path.startsWith compares whole name elements, so an entry
        // such as "../x" that resolves outside the target is refused before any file or directory
        // is created.
        if (!of.getCanonicalFile().toPath().startsWith(base.toPath()))
        {
          throw new IOException(fname + ": entry is outside the target directory");
        }

        if (of.getParent() != null) {
          File d = new File(of.getParent());

          if ( (!d.exists()) && (!d.mkdirs()) )
          {
            throw new IOException(d + ": could not create directory");
          }

          // Also fails when the parent path exists but is a regular file.
          if (!d.isDirectory())
          {
            throw new IOException(d + ": could not create directory");
          }
        }

        // An existing file of the same name is overwritten.
        OutputStream fout = new FileOutputStream(of);

        // Copy the contents of the zip entry to the file.
        byte byteBuf[] = new byte[4096];
        int len;
        // read returns -1 at the end of the current entry, not of the archive, so this copies
        // exactly one entry.
        try {
        while ( (len = zin.read(byteBuf,0,byteBuf.length)) != -1 )
        {
          fout.write(byteBuf,0,len);
        }
        } finally {
          fout.close();
        }
      }

      zin.closeEntry();
    }
    } finally {
      zin.close();
    }
    // Always true when reached; every failure is reported by exception instead.
    return true;
  }

 /**
  * Recursively add files to the specified JAR file.
  * This will recurse for any directories under the starting directory.
  */
  private static void addFiles(String dirname,String fname,ZipOutputStream zout)
    throws IOException
  {
    // fname is the path relative to dirname and becomes the entry name; it is "" for the starting
    // directory. A path that is neither a file nor a directory adds nothing.
    File file = new File(dirname, fname);

    // If a file, add to zip
    if (file.isFile()) {

      // Construct entry name, replace local filesep with '/' or zip file will
      // have invalid names on Windows

      String entryName = fname.replace(File.separatorChar,'/');     

      // Create new zip entry
      ZipEntry zentry = new ZipEntry(entryName);
      zentry.setTime(file.lastModified());

      // ZipOutputStream requires size and CRC to be set before putNextEntry for STORED entries;
      // for empty data both are 0.
      if ( file.length() == 0 )
      {
         zentry.setMethod(ZipEntry.STORED);

         zentry.setSize( 0 );
         zentry.setCrc( 0 );
         zout.putNextEntry(zentry);
      }
      else
      {
         // Add entry to zip file
         zout.putNextEntry(zentry);

         // Read file and copy to zip
         byte byteBuf[] = new byte[4096];
         InputStream in = new BufferedInputStream (
                                   new FileInputStream(file), byteBuf.length);
         int len;
         try {
         while ( (len = in.read(byteBuf,0,byteBuf.length)) != -1 )
         {
           zout.write(byteBuf,0,len);
         }
         } finally {
           in.close();
         }
      }

      zout.closeEntry();
    }
    // If a directory, recurse to subdirectories
    else if (file.isDirectory()) {
      String zlist[] = file.list();

      // The root adds no separator, so top-level entries have no leading slash: "a" then "B.class"
      // gives entry "a/B.class".
      if (fname.length() > 0)
      {
        fname += File.separatorChar;
      }

      for (int i = 0 ; i < zlist.length ; i++)
      {
        addFiles(dirname,fname + zlist[i],zout);
      }
    }
  }

 /**
  * Create a jar file using all files in a given directory.
  */
  static boolean createJar(String jarfile,String dirpath)
    throws IOException
  {
    FileOutputStream fout = new FileOutputStream(jarfile);
    BufferedOutputStream bout = new BufferedOutputStream(fout);
    ZipOutputStream zout = new ZipOutputStream(bout);

    // Recursively add all files for this directory and its subdirectories; if that fails, the
    // unfinished file is closed before the exception is passed on

    try {
      addFiles(dirpath, "", zout);
    } catch( IOException e ) {
      bout.close();
      throw e;
    }

    try {         // Closing zout does actual write, must catch exceptions
      // Current JDKs close an archive without entries silently, so an empty one is caught here:
      // no entry has written a local header to the file.
      zout.flush();
      if (fout.getChannel().size() == 0)
        throw new ZipException("ZIP file must have at least one entry");
      zout.close();
    } catch( ZipException e ) {
      // Closes the file that zout did not finish, and reports the empty archive as false instead
      // of an exception.
      bout.close();
      return false;                     // Probably no files added
    }

    return true;
  }


 /**
  * Try to compile a list of files.  Returns true if compile conducted ok.
  */
  static boolean compile( String dirpath,
                          String[] files,
                          String classpath,
                          int    stderrfd,
                          boolean debug,
                          boolean debugvars,
                          String  target)
  {
    AgentOutputStream aos      = null;
    PrintWriter       errout   = null;
    // Saved so the default encoding can be put back once the compiler's error writer has been
    // built under UTF8.
    String            encsav   = System.getProperty("file.encoding");
    String            tgtmin   = "1.1";
    String            tgtcur   = System.getProperty("java.specification.version");
    String            tgtcurname = "CurrentJavaVersion";
    String            tgtdefname = "JavaCompilerDefault";
    String            tgtdef   = "1.2";
    String            src      = null;
    String[]          args     = null;

    try
    {
      // Set encoding

      System.getProperties().put("file.encoding", "UTF8");

      // Create wrapped stderr stream (compiler output), and wrap it in a PrintWriter

      aos = new AgentOutputStream(stderrfd, 4);
      errout = new PrintWriter(aos);
    } 
    catch( Throwable e ) 
    {
      // If the error stream cannot be set up, the compiler is never run.
      System.err.println("Exception in AgentIDEHelper.compile(): " + e);
      e.printStackTrace(System.err);
      System.getProperties().put("file.encoding", encsav);
      return false;
    }

    // Restore original default encoding
    System.getProperties().put("file.encoding", encsav);


    Main compiler = new Main();

    // Create full classpath, including original classpath

    String sep = System.getProperty("path.separator", ";");
    String osclasspath = System.getProperty("java.class.path");
    // Search order is current directory, then the caller's classpath, then the JVM's own class
    // path. For example, on Windows with classpath "lib.jar" and java.class.path "x.jar" the
    // result is ".;lib.jar;x.jar".
    String fullclasspath = "." + sep + classpath;
    if( osclasspath != null )
        fullclasspath = fullclasspath + sep + osclasspath;

    // -g already covers variable tables, so at most one debug flag is passed.
    if( debug && debugvars )
      debugvars = false;

    // Calculate number of args other than source filenames
    int numopts = 5;
    // Five fixed arguments: -classpath and its value, -d and its value, and -deprecation. One more
    // is added for the debug flag.
    if( debug || debugvars )
      numopts++;

    // Determine desired target setting
    if( target.compareToIgnoreCase(tgtcurname) == 0 )
        target = tgtcur;
    else
    if( target.compareToIgnoreCase(tgtdefname) == 0 )
        target = null;
    else
    if( target.length() == 0 )
        target = tgtdef;
    else
    if( (target.length() == 3)          &&
        (target.compareTo( tgtmin ) >= 0) &&
        (target.compareTo( tgtcur ) <= 0) )
        {;}
    else
    {
        // Reached for any value not matched above: one that is not three characters long, or one
        // that sorts lexically below "1.1" or above the running specification version. Such a
        // value falls back to 1.2.
        String requested = target;
        target = tgtdef;
        // Print warning
        System.out.println( JavaString.getString("JavaCompilerTarget_1") );
        System.out.println( "        JavaCompilerTarget=" + requested );

        System.out.println( "    " + JavaString.getFormattedString("JavaCompilerTarget_2", target) );
        System.out.println( JavaString.getFormattedString("usage", "JavaCompilerTarget=" + tgtcurname) );
        System.out.println( "    " + JavaString.getString("JavaCompilerTarget_3") );
        System.out.println( "        " + JavaString.getFormattedString("JavaCompilerTarget_4", tgtmin, tgtcur) );
    }

    // target is null only for JavaCompilerDefault (matched ignoring case); then no -source or
    // -target is passed. CurrentJavaVersion becomes the running java.specification.version, and an
    // empty string becomes 1.2.
    if( target != null )
    {
        // Construct source args
        if( (target.compareTo(tgtmin) == 0) ||
            (target.compareTo(tgtdef) == 0) )
           src = "1.3";
        else
           src = target;

        // Targets 1.1 and 1.2 are still compiled with -source 1.3; any other target uses itself as
        // the source level. The four extra arguments are -source, its value, -target and its
        // value.
        numopts += 4;
    }

    // Create argument array
    args = new String[numopts + files.length];

    // The arguments written below must add up exactly to numopts plus the file count.
    int i = 0;

    args[i++] = "-classpath";
    args[i++] = fullclasspath;

    args[i++] = "-d";
    args[i++] = dirpath;

    args[i++] = "-deprecation";
    if( debugvars )
      args[i++] = "-g:vars";

    if( debug )
      args[i++] = "-g";

    if( target != null )
    {
      args[i++] = "-source";
      args[i++] = src;
      args[i++] = "-target";
      args[i++] = target;
    }

    // Tack on list of files to compile
    for (int j = 0 ; j < files.length ; j++)
    {
      // Names given with '/' are turned into local separators, e.g. "a/B.java" becomes "a\B.java"
      // on Windows.
      args[i++] = files[j].replace('/',File.separatorChar);     // Change to file from classname
    }
   

    // Invoke compiler and return ok flag
    boolean ok = (compiler.compile(args,errout) == 0);

    try
    {
      // Compiler messages sit in the PrintWriter until flushed. A flush failure is logged but does
      // not change the result.
      errout.flush();
    } 
    catch( Throwable e ) 
    {
      System.err.println( "Exception in AgentIDEHelper.compile() flush: " + e);
      e.printStackTrace( System.err);
    }
    return ok;
  }
}
