package lotus.notes.internal;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

///////////////////////////////////////////////////////////////////////////////
// Example of the IDE's side: calls IDEHelper with a verb and its arguments
// and prints the result.
//   list JAR
//   extract JAR DIR
//   create JAR DIR
//   compile DIR TARGET [-g] [-gvars] FILE...
///////////////////////////////////////////////////////////////////////////////
public class IDEHelperExample
{
  public static void main(String[] args)
  {
    try
    {
      if (args[0].equals("list"))
      {
        for (String name : IDEHelper.listJar(args[1]))
          System.out.println(name);
      }
      else if (args[0].equals("extract"))
      {
        System.out.println(IDEHelper.extractJar(args[1], args[2]));
        printFiles(new File(args[2]));
      }
      else if (args[0].equals("create"))
      {
        System.out.println(IDEHelper.createJar(args[1], args[2]));
      }
      else if (args[0].equals("compile"))
      {
        int first = 3;
        boolean debug = false;
        boolean debugvars = false;
        for (; first < args.length && args[first].startsWith("-g"); first++)
        {
          debug |= args[first].equals("-g");
          debugvars |= args[first].equals("-gvars");
        }
        String[] files = Arrays.copyOfRange(args, first, args.length);
        System.out.println(IDEHelper.compile(args[1], files, "", 2, debug, debugvars, args[2]));
      }
    }
    catch (IOException e)
    {
      System.out.println(e.getMessage());
      System.exit(1);
    }
  }

  // Print the files below a directory, one path a line
  private static void printFiles(File file)
  {
    if (file.isDirectory())
    {
      for (File child : file.listFiles())
        printFiles(child);
    }
    else
      System.out.println(file.getPath());
  }
}
