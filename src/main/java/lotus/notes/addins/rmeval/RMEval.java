package lotus.notes.addins.rmeval;

import com.ibm.amw.rme.ContextManager;
import com.ibm.amw.rme.HistoricalDataReader;
import com.ibm.amw.rme.RMEException;
import com.ibm.amw.rme.RMManager;
import com.ibm.amw.rme.RMPackageManager;
import com.ibm.amw.rme.RMTypeAlreadyPresentException;
import com.ibm.amw.rme.Serviceability;
import com.ibm.amw.rme.entry.EngineFactory;
import com.ibm.amw.util.Assert;
import com.ibm.amw.util.rmdeploy.RMBundleManager;
import com.lotus.ilts.Collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.notes.addins.DominoServer;
import lotus.notes.addins.util.EasyAddin;
import lotus.notes.addins.util.EasyAddinException;
import lotus.notes.addins.util.EasyAddinResources;
import lotus.notes.addins.util.EventTimer;
import lotus.notes.addins.util.UnknownCommandException;

/*
 * <PRE>
 *
 *  Definition of the RMEval class, the Domino RME evaluation addin.
 *
 * </PRE>
 */
public class RMEval extends EasyAddin {
	public RMEval()
	{
		super();
		m_bIncludeLongName = false;
	}

	public RMEval(String[] args)
	{
		super(args);
		m_bIncludeLongName = false;
	}

	/**
	 *
	 * entry point of the addin
	 *
	 */
	public static void main(String[] args)
	{
		RMEval addin = new RMEval(args);
		addin.start();
	}

	public void StopForDebuggin()
	{
		// Stop the addin while the user attaches a
		// debugger, then continues execution
		if( m_bStopForDebuggin == true )
		{
			System.out.println( "Attach debugger now ..." );
			BufferedReader buffRead = new BufferedReader(new InputStreamReader(System.in));
			PrintWriter pw = new PrintWriter(System.out);

			try
			{
				buffRead.readLine();
			}
			catch (Exception e)
			{
				pw.print("Exception!");
				pw.flush();
			}
		}
	}

	public static void myAssert(String message, boolean condition)
	{
		// Assertions fire only when debugging is on, so calls passing false do nothing in normal
		// operation.
		if (0 != RMEval.m_iDebug)
		{
			Assert.that(message, condition);
		}
	}

	public static void trace1(String message)
	{
		// trace1 prints at level 1 and up, trace2 at 2 and up, trace3 at 3 and up.
		if ( DEBUG_LOW <= RMEval.m_iDebug )
		{
			System.out.println(message);
		}
	}

	public static void trace2(String message)
	{
		if ( DEBUG_MED <= RMEval.m_iDebug )
		{
			System.out.println(message);
		}
	}

	public static void trace3(String message)
	{
		if ( DEBUG_HIGH <= RMEval.m_iDebug )
		{
			System.out.println(message);
		}
	}

	/**
	 * return the name of your addin
	 */
	public final String getAddinName()
	{
		return s_strAddinName;
	}

	/**
	 * return the name of your addin message queue
	 */
	public final String getAddinQueueName()
	{
		return s_strAddinQueueName;
	}

	/**
	 * return the debugging level
	 *
	 */
	public int getDebug()
    {
        return RMEval.m_iDebug;
    }

	/**
	 * return the debugging level
	 *
	 */
    public static int getDebugLevel()
    {
        return RMEval.m_iDebug;
    }

	/**
	 * return the debugging on/off flag
	 *
	 */
    public static boolean getDebugOn()
    {
        boolean bDebug = false;
        if( RMEval.m_iDebug != 0 )
        {
            bDebug = true;
        }
        return( bDebug );
    }

	/**
	 * get the value of the debug flag environment variable
 	 *
	 * @exception EasyAddinException
	 * @see #setEnvironmentDebugFlag
	 *
	 */
	public int getEnvironmentDebugFlag() throws EasyAddinException
	{
		// 0 is the value used when the notes.ini variable is not set.
		return getEnvironmentInteger(getDebugParm(), 0);
	}

	/**
	 * a static method to return parm_ini_debug
	 */
	private static String getDebugParm()
	{
		return RMEvalResources.getString("parm_ini_debug");
	}

	/**
	 * return the long name of your addin
	 */
	public final String getLongName()
	{
		return RMEval.s_strLongName;
	}

	/**
	 * returns the Notes session for the addin
	 *
	 * @see #setSession
	 */
	public synchronized Session getSession()
	{
		return m_Session;
	}

	/**
	 * return the short name of your addin
	 */
	public final String getShortName()
	{
		return getLongName();
	}

	/**
	 * return the name of your addin's status line statistic
	 *
	 * @see #setStatusLine
	 * @see #removeStatusLine
	 */
	protected String getStatusLineStatistic()
	{
		return "Status";
	}

	/**
	 * sets up the session, the RME engine and the RME directories
	 */
	protected void initialize() throws EasyAddinException
	{
		// init status line
		super.initialize();

		// recycle session
		recycleSession();

		// set debugging
		setDebug( getEnvironmentDebugFlag() );

		trace1( "RMEval.initialize() called" );

		// An existing collector is reused. DDM counts as enabled only when IsDDMEnabled returns
		// exactly 1, and m_DDMEnabled is never set back to false here.
		if( null == m_collector )
		{
			m_collector = new Collector();
		}
		if( m_collector.IsDDMEnabled() == 1 )
		{
			m_DDMEnabled = true;
		}

    try
    {
      // Retrieve the value of the "file.separator" system property. If it is 
      // not available a default value of "/" is provided.
      m_sPathSep = System.getProperty( "file.separator", "/" );

      StringBuffer sDataDirectory = new StringBuffer( getSession().getEnvironmentString( "Directory", true ) );

      // Only one trailing separator is dropped, so joined paths keep a single separator. For
      // example, "/notesdata/" becomes "/notesdata", and m_sRMDirectory becomes
      // "/notesdata/rmeval".
      if( sDataDirectory.toString().endsWith( m_sPathSep ) )
        sDataDirectory.setLength( sDataDirectory.length()-1 );

      m_sDataDirectory = sDataDirectory.toString();

      m_sRMDirectory = m_sDataDirectory + m_sPathSep + m_sRMDirectoryRelative;
      
      // Both methods rewrite files under m_sDataDirectory, so they must run after it is set above.
      // The static getters getM12File and getRMEcfgFile read that field.
      initM12ModeProps();
      initRMEcfgProps();

      // TEC Info, given as "server:port"
      tec_info = m_collector.getTecInfo();
      if(tec_info.length() > 0)
      {
          // "host:port" gives tec_ip "host" and tec_port "port", and any tokens after the second
          // are ignored. With only "host", tec_port keeps its earlier value, which is null on the
          // first start.
          StringTokenizer st = new StringTokenizer(tec_info, ":");
          int i = 0;
          try {
              while (st.hasMoreTokens()) {
                  i++;
                  if(i == 1) tec_ip = st.nextToken();
                  else if(i == 2) tec_port = st.nextToken();
                  else break;
              }
          }
          catch (NoSuchElementException ne) {
              System.out.println(ne);
          }
       }
       else
       {
           // The defaults come from rme.config, read through m_sDataDirectory, so this must follow
           // the directory setup above. Either value is null if the key or the file is missing.
           tec_ip = getDefaultTECServer();
           tec_port = getDefaultTECPort();
       }

       // Get the logging utility
       svc = EngineFactory.getLogUtility();
       
       // -- BEGIN -- Remove partially installed RMs
    
       // Remove file(s) from the RME dir 'rmeval'
       
       boolean bRecursive = false;
       
       // Only direct subdirectories of m_sRMDirectory named exactly ".installed" or "Classes" are
       // touched, and the match is case-sensitive. bRecursive is false here, so their contents are
       // emptied but the two directories stay.
       int iIndex = 0;
       String rm_Directories[] = new String[2];
       rm_Directories[iIndex++] = ".installed";
       rm_Directories[iIndex++] = "Classes";
       File rmedir = new File( m_sRMDirectory );
       File fileList [] = rmedir.listFiles();
       
       if( fileList != null && fileList.length != 0 && rmedir.isDirectory() ) 
       {
         int iFileLen = fileList.length;
         File curFile = null;
         
         for( int i = 0; i < iFileLen; i++ ) 
         {
           curFile = fileList[i];

           if( curFile.isDirectory() ) 
           {
             String strFile = curFile.getName();
          
             for( int j = 0; j < rm_Directories.length; j++ )
             {
               if( strFile.equals( rm_Directories[j] ) )
               {
                 RemoveFiles( curFile, bRecursive );
               }
             }
           }
         }
       }
       
      // -- END -- Remove partially installed RMs

      // -- BEGIN -- Always remove File(s) from the RME directories below

      bRecursive = true;
      // bRecursive is now true, so "Config" and "Dec" are removed together with the directories
      // themselves.
      iIndex = 0;
      rm_Directories = new String[2];
      rm_Directories[iIndex++] = "Config";
      rm_Directories[iIndex++] = "Dec";
      rmedir = new File( m_sRMDirectory );
      fileList = rmedir.listFiles();
    
      if( fileList != null && fileList.length != 0 && rmedir.isDirectory() ) 
      {
        int iFileLen = fileList.length;
        File curFile = null;
    
        for( int i = 0; i < iFileLen; i++ ) 
        {
          curFile = fileList[i];

          if( curFile.isDirectory() ) 
          {
            String strFile = curFile.getName();
        
            for( int j = 0; j < rm_Directories.length; j++ )
            {
              if( strFile.equals( rm_Directories[j] ) )
              {
                RemoveFiles( curFile, bRecursive );
              }
            }
          }
        }
      }
      
    // -- END -- Remove File(s) 
    
    // -- BEGIN -- Remove File(s) from the RME instance and type directories below

    bRecursive = false;

    // RMInstances and RMTypes keep their directories and lose all their contents. An absent or
    // empty directory gives null or an empty list from listFiles and is skipped.
    rmedir = new File( m_sRMDirectory + m_sPathSep + "RME" + m_sPathSep + "RMInstances" );
    fileList = rmedir.listFiles();

    if( fileList != null && fileList.length != 0 && rmedir.isDirectory() ) 
    {
      RemoveFiles( rmedir, bRecursive );
    }

    rmedir = new File( m_sRMDirectory + m_sPathSep + "RME" + m_sPathSep + "RMTypes" );
    fileList = rmedir.listFiles();

    if( fileList != null && fileList.length != 0 && rmedir.isDirectory() ) 
    {
      RemoveFiles( rmedir, bRecursive );
    }

    // ".sharedfiles" is deleted as a single entry with File.delete, which does not remove a
    // directory that still has contents.
    File rmeval_SharedFiles = new File( m_sRMDirectory + m_sPathSep + ".sharedfiles" );
    if( rmeval_SharedFiles != null && rmeval_SharedFiles.exists() )
    {
      rmeval_SharedFiles.delete();
    }
    // -- END -- Remove File(s) 

		// Application name for the engine
		String appName = System.getProperty( "name", "DominoRME" );

		if( getDebugOn() == true )
		{
			System.out.println( "appName = " + appName );
		}

		// Set any system properties before creating the engine
		System.setProperty( "ARCH", getInterp() );
		// These properties must be set before EngineFactory.getInstance below. tec_ip and tec_port
		// come from the parsing above, and getInterp needs svc, which is assigned after that
		// parsing. A value that is null (no such key, or no port) is not set.
		if( null != RMEval.getTECServer() )
			System.setProperty( RMEval.tec_server_property_name, RMEval.getTECServer() );
		if( null != RMEval.getTECPort() )
			System.setProperty( RMEval.tec_port_property_name, RMEval.getTECPort() );
		System.setProperty( "eif.dir", m_sRMDirectory + m_sPathSep + "eif" );

		// Initialize the Engine.
		m_EngineFactory = EngineFactory.getInstance( appName, false );

		// Get needed objects from the factory.
		m_RMPackageManager = m_EngineFactory.getRMPackageManager();
		m_RMManager = m_EngineFactory.getRMManager();
		m_ContextManager  = m_EngineFactory.getContextManager();

		// If the reader cannot be obtained, the error is logged and initialization continues with
		// m_HistoricalDataReader null.
		if( true == m_bDataLoggin )
		{
			try
			{
				m_HistoricalDataReader = m_EngineFactory.getHistoricalDataReader();
			}
			catch( RMEException e )
			{
				logMessageText( ERROR_HIST_DATA_DISABLED );
				m_HistoricalDataReader = null;
			}
		}

		m_RMBundleManager = RMBundleManager.getInstance( m_EngineFactory );

		InitDominoContext( m_ContextManager );

		} // try
		catch( Exception e )
		{
			// Any failure after the session is set up lands here. It is logged and initialize
			// returns normally with m_RMBundleManager null, so runNotes leaves the addin
			// uninitialized and tries again when the day has elapsed.
			logMessageText( ERROR_EXCEPTION_IN + " RMEval::initialize " + e.getMessage() );
			myAssert( e.getMessage(), false );
		}
	}

	/**
	 * is this addin initialized
	 *
	 */
	private boolean isInitialized()
	{
		return( m_Initialized );
	}

	/**
	 * print out a list of valid debug mode commands
	 */
	private void printHelpText()
	{
	  PrintConsoleText("\n");

    printHelpText( RMEvalResources.getString("help_purpose") );
    PrintConsoleText("\n");

	  printHelpText( RMEvalResources.getString("help_usage") );
    PrintConsoleText("\n");

    printHelpText( RMEvalResources.getString("help_options"), 2 );

    printHelpText( RMEvalResources.getString("help_load"), 2 );
    printHelpText( RMEvalResources.getString("help_unload"), 2 );

    printHelpText( RMEvalResources.getString("help_show_status"), 2 );
    printHelpText( RMEvalResources.getString("help_show_status2"), 24 );
    printHelpText( RMEvalResources.getString("help_show_status3"), 24 );
    printHelpText( RMEvalResources.getString("help_show_status4"), 24 );
    printHelpText( RMEvalResources.getString("help_show_debug"), 2 );
    printHelpText( RMEvalResources.getString("help_set_debug"), 2 );

    printHelpText( RMEvalResources.getString("help_help"), 2 );
    printHelpText( RMEvalResources.getString("help_quit"), 2 );

    PrintConsoleText("\n");

	}

	/**
	 * print a statement line to the console
	 */
	private void printHelpText(String helpText)
	{
		printHelpText( helpText, 0 );
	}

  /**
   * Every line starts with two spaces plus prefixCount more, and a negative count counts as zero.
   * With 2 the text starts after four spaces, with 24 after twenty-six.
   */
  private void printHelpText(String helpText, int prefixCount)
  {
    StringBuffer prefix = new StringBuffer( "  " );
    
    int count = (prefixCount < 0 ? 0 : prefixCount);
    for (int i=0; i<count; i++)
    {
      prefix.append(" ");
    }
    
    prefix.append(helpText);
    prefix.append("\n");
    
    PrintConsoleText( prefix.toString() );
  }

	/**
	 * print out the status of the addin
	 */
	private void printStatusText()
	{
		PrintConsoleText("\n");

    printHelpText( RMEvalResources.getString("status_title") );
    
    StringBuffer sb;
    String text;
    
    sb = new StringBuffer( RMEvalResources.getString("status_installed") );
    getInstalledList( sb );
    text = sb.toString();
    printHelpText( text, 2);
    
    sb = new StringBuffer( RMEvalResources.getString("status_enabled") );
    getEnabledList( sb );
    text = sb.toString();
    printHelpText( text, 2);
    
    sb = new StringBuffer( RMEvalResources.getString("status_running") );
    getLoadedList( sb );
    text = sb.toString();
    printHelpText( text, 2 );

    PrintConsoleText("\n");
    
    if( getDebugOn() )
    {
      text = RMEvalResources.getString("debug_level_text") + " = "
        + getDebug();
      printHelpText( text, 2 );
    }
  }
	
  /**
   * Accepts "--tag", "-tag" and "/tag" in any case; for tag "?" that is "--?", "-?" or "/?".
   */
  private boolean matchesOption(String com, String tag)
  {
    return (
           com.equalsIgnoreCase("--" + tag)
        || com.equalsIgnoreCase("-" + tag)
        || com.equalsIgnoreCase("/" + tag));
  }
  
	/**
	 * process any command-line startup arguments
	 */
	private void processCommandLineArgs()
	{
		// Help stops the addin, and the break skips any later arguments. runNotes then sees
		// shouldTerminate and returns before the server setup.
		for( String strCommand : (Vector<String>)getArguments() )
		{
			if ( matchesOption( strCommand, "?" )
			  || strCommand.equals("?")
			  || matchesOption( strCommand, RMEval.CMD_HELP )
				|| strCommand.equalsIgnoreCase(RMEval.CMD_HELP) )
			{
				printHelpText();
				stopAddin();
				break;
			}
			else if ( matchesOption( strCommand, RMEval.OPT_STOPTOATTACH ) )
			{
				// StopForDebuggin blocks until a line is read from standard input.
				m_bStopForDebuggin = true;
			  StopForDebuggin();
			} // stop for debuggin
		}
	}

	/**
	 * process a command sent to the addin's message queue.
	 */
	protected void processMessage( String strMessage )
	{
		// make sure message is valid
		if( strMessage == null || strMessage.equals( "" ) )
		{
			return;
		}

		// Commands are upper-cased and trimmed before matching. Only upper-case CMD_ resource
		// strings can ever match, and arguments such as RM types arrive upper-cased.
		strMessage = strMessage.toUpperCase().trim();
		if ( strMessage.length() == 0 )
		{
			return;
		}

		// update the display with the command to be processed
		setStatusLine( EasyAddinResources.getString( "msg_processing_command" ) );
		logDebugText( DEBUG_LOW, EasyAddinResources.getString( "msg_processing_command" ) + ": " + strMessage );

		try
		{
			if ( strMessage.equals( RMEval.CMD_QUIT )
				|| strMessage.equals( RMEval.CMD_EXIT ) 
				|| strMessage.equals( RMEval.CMD_STOP ) )
			{
				logMessageText( EasyAddinResources.getString( "msg_quit_pending" ) );
				stopAddin();
			}
			else if ( strMessage.equals( RMEval.CMD_START ) )
			{
				// START and RESET are rejected the same way as unknown commands.
				throw new UnknownCommandException();
			}
			else if ( strMessage.equals( RMEval.CMD_KILL ) )
			{
				logMessageText( EasyAddinResources.getString( "msg_quit_pending" ) );
				killAddin();
			}
			else if( strMessage.equals( RMEval.CMD_RESET ) )
			{
				throw new UnknownCommandException();
			}
			else if ( strMessage.equals( RMEval.CMD_SHOW_DEBUG ) )
			{
				logMessageText( RMEvalResources.getString( "debug_level_text" ) + " = " + getDebug() );
			}
			else if ( strMessage.startsWith( RMEval.CMD_SET_DEBUG ) )
			{
				// Clear Debug ?
				int iMode = RMEval.DEBUG_OFF;

				// Clear Debug ?
				if( strMessage.equals( RMEval.CMD_SET_DEBUG + " 0" )
					|| strMessage.equals( RMEval.CMD_SET_DEBUG + " " + RMEval.CMD_OFF ) )
				{
					iMode = RMEval.DEBUG_OFF;
				}
				// Debug Low?
				else if( strMessage.equals( RMEval.CMD_SET_DEBUG + " 1" )
					|| strMessage.equals( RMEval.CMD_SET_DEBUG + " " + RMEval.CMD_ON  ) )
				{
					iMode = RMEval.DEBUG_LOW;
				}
				// Debug Medium ?
				else if( strMessage.equals( RMEval.CMD_SET_DEBUG + " 2" )
					|| strMessage.equals( RMEval.CMD_SET_DEBUG + " " + RMEval.CMD_ALL  ) )
				{
					iMode = RMEval.DEBUG_MED;
				}
				// Debug High ?
				else if( strMessage.equals( RMEval.CMD_SET_DEBUG + " 3" )
					|| strMessage.equals( RMEval.CMD_SET_DEBUG + " " + RMEval.CMD_VERBOSE ) )
				{
					iMode = RMEval.DEBUG_HIGH;
				}
				else if( strMessage.equals( RMEval.CMD_SET_DEBUG + " 4" ) )
				{
					// Level 4 has no keyword form and no named constant. It is above DEBUG_HIGH,
					// so every trace method prints.
					iMode = 4;
				}
				// all other values, issue an exception
				else
				{
					// Matching is exact, so a second space or any value other than those above
					// ends up here.
					throw new UnknownCommandException();
				}

				// set debug mode and put to notes.ini
				setDebug( iMode );
				// initialize reads this value back through getEnvironmentDebugFlag, so the level
				// also applies after a restart.
				setEnvironmentDebugFlag( iMode );

				// show message we have changed debug state
				logMessageText( RMEval.DEBUG_LEVEL_TEXT + " = " + iMode );
			}
			else if( strMessage.equals( RMEval.CMD_SHOW_STATUS ) )
			{
				// dump the addin information
				printStatusText();
			}
			else if( strMessage.equals( RMEval.CMD_HELP ) || strMessage.equals( "?" ))
			{
				// dump the addin information
				printHelpText();
			}
			else if ( strMessage.startsWith( RMEval.CMD_LOAD ) )
			{
				// The type is whatever follows the command word, trimmed. StartRM compares types
				// case-insensitively, so the upper-cased text still finds the installed type.
				String rmType = strMessage.substring( RMEval.CMD_LOAD.length()).trim();
				StartRM( rmType );
			}
			else if ( strMessage.startsWith( RMEval.CMD_UNLOAD ) )
			{
				String rmType = strMessage.substring( RMEval.CMD_UNLOAD.length()).trim();
				StopRM( rmType );
			}
			else if( !strMessage.equals( RMEval.CMD_CLEAN ) && strMessage.indexOf( " " ) < 0 )
			{
				// any other single-word command is unknown
				// Only single words reach this throw. Unmatched text containing a space, and the
				// clean command, are ignored without any message.
				throw new UnknownCommandException();
			}
		} //try
		catch( EasyAddinException ergx )
		{
			logErrorText( ergx.getMessage(), ergx.getErrorId() );
		}
		catch( UnknownCommandException ergx )
		{
			logErrorText( RMEvalResources.getString( "unknown_command" ) + ": '" + strMessage + "'." );
		}
		catch( Exception e )
		{
			// Any other exception is dropped silently unless debugging is on.
			if( getDebugOn() == true )
			{
				System.out.println( e );
				myAssert( e.getMessage(), false );
			}
		}

		// reset status line
		setStatusLineWithLoaded();
	}

	/**
	 * Called upon RMEval addin startup. Everything starts from here.
	 */
	public void runNotes()
	{
  	// good practice to keep a name on all of your critical
		// helper threads.
		Thread.currentThread().setName( getAddinName() );

		// handle any command line arguments
		processCommandLineArgs();

		// check if we need to quit early
		if( shouldTerminate() )
		{
			return;
		}

		try
		{
			// startup
			m_Server = new DominoServer();

			// create a status line
			setStatusLineHandle( AddInCreateStatusLine( getAddinName() ) );
			setStatusLine(  EasyAddinResources.getString( "state_initializing" ) );

			// add a message queue to the addin.
			setMessageQueue( createMessageQueue( getAddinQueueName() ) );

			// Both timers fire every 60000 ms (1000 * 60). The "day" timer only drives System.gc;
			// the collect timer drives the DDM probe refresh.
			EventTimer dayTimer = new EventTimer( 1000l * 60l );//one minute
			EventTimer collectTimer = new EventTimer( 1000l * 60l * 1l );//one minute
			// indicate that this is a first-time call so that initialize is called
			boolean firstTime = true;
			trace1( "RMEval.runNotes() called" );

			while( addInRunning() )
			{
				// Initialization sits in the finally block after the first doQueueMessages call,
				// so it is also reached when that call throws.
				try
				{
					// allow other addin's to get processor time.
					// If an EASE addin misbehaves, then it is up to the
					// developer to restrain the thread from taking too
					// much processor time.
					OSPreemptOccasionally();

					// will process queued messages.
					doQueueMessages();

				} //try
				catch( Exception e )
				{
					// make the error message to the console
					// and rethrow error
					logErrorText( e.getMessage() );
					// Rethrowing leaves the loop. The finally block below still runs once, and the
					// outer catch logs the error a second time.
					throw e;
				}
				finally
				{
					// initialize on the first pass, or when the day has elapsed,
					// unless initialization has already been done
					if( ( AddInDayHasElapsed() || firstTime ) && !isInitialized() )
					{
						// firstTime is cleared before initialize runs. After that, initialization
						// is attempted again only when AddInDayHasElapsed is true and
						// m_Initialized is still false.
						firstTime = false;

							// The order matters. initialize creates the engine and
							// m_RMBundleManager, UpdateInstalledRMs needs them to rebuild m_RMs,
							// and StartRMs needs m_RMs. An EasyAddinException from initialize (no
							// session) leaves this finally block, ends the loop and shuts the
							// addin down.
							initialize();

							if( null != m_RMBundleManager )
							{
                            trace1( "RefreshDDMProbeConfig() called on initialize" );
                            RefreshDDMProbeConfig();
                            
                            UpdateInstalledRMs();
                            
                            StartRMs();

							logMessageText( EasyAddinResources.getString( "state_initialization_complete" ) );
					        // This flag is set only after StartRMs. cleanUp calls StopAllRMs only
					        // when it is true, and once it is set the block above is skipped on
					        // later passes.
					        setInitialized(true);
							}
					}

                    if( collectTimer.isElapsed() )
                    {
                    	collectTimer.reset();

                        setStatusLine( RMEvalResources.getString( "state_refresh_config" ) );

                        trace1( "RefreshDDMProbeConfig() called on timer" );
                        
                        RefreshDDMProbeConfig();

                        setStatusLineWithLoaded();
                    }
                    
          if( dayTimer.isElapsed() )
                    {
                        dayTimer.reset();

                        if (getDebug() > DEBUG_MED)
                            setStatusLine( RMEvalResources.getString( "state_collecting_garbage" ) );
                        
                        System.gc(); 

                        if (getDebug() > DEBUG_MED)
                            setStatusLineWithLoaded();
                    }
				}
			}
		} //try
		catch( Throwable e )
		{
			String sMsg = e.getMessage();

			logErrorText( sMsg );

			if( atDebugLevel( DEBUG_LOW ) || null == sMsg || 0 == sMsg.length() )
			{
				// print the stack trace when debugging or when there is no message
				e.printStackTrace();
			}
		}
		finally
		{
			// cleanup session information and such
			cleanUp();
			
			// Release Tivoli RMEval Config and M12 Mode Properties File Contents
			UnloadDDMProbeConfig();			

			// remove status line
			removeStatusLine();

			// indicate that the addin is shutdown
			logMessageText( EasyAddinResources.getString( "state_termination_complete" ) );

			// default: must come at end
			svc = null;
		} //finally - run one last time then exit
	}

	/**
	 * set the debugging level. By default, debugging is off.
	 *
	 */
	public synchronized void setDebug( int level )
	{
    // The level is static, so it is shared by every instance and by the static trace methods.
    // Level 0 turns extended exception messages off, any positive level turns them on, and a
    // negative level leaves them as they were.
    RMEval.m_iDebug = level;

		if ( level == 0 && EasyAddinException.getShowExtendedMessages() )
		{
			EasyAddinException.setShowExtendedMessages( false );
		}
		else if( level > 0 )
		{
			EasyAddinException.setShowExtendedMessages( true );
		}
	}

	/**
	 * store the debugging flag in the environment
	 *
	 * @exception  EasyAddinException
	 * @see #getEnvironmentDebugFlag
	 */
	private void setEnvironmentDebugFlag( int debugFlagValue ) throws EasyAddinException
	{
		setEnvironmentVariable( getDebugParm(), debugFlagValue );
	}

	/**
	 * set a flag to indicate the initialization portion of the statemachine
	 * has been run
	 */
	private void setInitialized( boolean newVal )
	{
		m_Initialized = newVal;
		return;
	}

	/**
	 * set the Notes session for the addin
	 *
	 * @see #getSession
	 */
	private void setSession( Session session )
	{
		m_Session = session;
	}

	private boolean getEnabledList( StringBuffer sb ) {
	  return getList(sb, false, true);
	}
	
  private boolean getInstalledList( StringBuffer sb ) {
    return getList(sb, true, false);
  }
  
	private boolean getLoadedList( StringBuffer sb ) {
	  return getList(sb, false, false);
	}
	
	/**
	 * Appends the names of the matching RMs to the buffer,
	 * returns true if any were listed.
	 */
	private boolean getList( StringBuffer sb, boolean forAllInstalled, boolean forEnabledOnly )
	{
		RMIdentifierImpl rmInstance = null;
		boolean allIsEmpty = true;
		boolean isListed = false;
		
    sb.append(" ");
    
			for(int i = 0; i < m_RMs.size(); i++ )
			{
				rmInstance = (RMIdentifierImpl)m_RMs.get(i);
       
				// forAllInstalled lists every RM in m_RMs; otherwise only loaded ones are listed.
				isListed = forAllInstalled ? true : rmInstance.getIsLoaded();
				
				// This replaces the loaded test. Only the four known types whose collector flag is
				// exactly 1 are listed, whether they are loaded or not.
				if (forEnabledOnly ) {
          isListed = (
            ( rmInstance.getType().equalsIgnoreCase( RMEval.m_sCPU  ) 
              && ( 1 == m_collector.GetCpuEnabled() ) )
            || ( rmInstance.getType().equalsIgnoreCase( RMEval.m_sDisk ) 
              && ( 1 == m_collector.GetDiskEnabled() ) )
            || ( rmInstance.getType().equalsIgnoreCase( RMEval.m_sNet  ) 
              && ( 1 == m_collector.GetNetEnabled() ) )
            || ( rmInstance.getType().equalsIgnoreCase( RMEval.m_sMem  ) 
              && ( 1 == m_collector.GetMemEnabled() ) )
            );
				}
				
				if (isListed) {
          // Names follow one leading space and are separated by ", ", e.g. " RMProcessor,
          // RMMemory". With no match, the status_none text follows the space and false is
          // returned.
          if (!allIsEmpty) {
            sb.append( ", " );
          }
          sb.append( rmInstance.getName() );
          allIsEmpty = false;
				}
			}
			
			if (allIsEmpty)
			{
			  sb.append( RMEvalResources.getString("status_none"));
			}
		
		return !allIsEmpty;
	}

	/**
	 * Update the status line with the list of running RMs.
	 */
	private void setStatusLineWithLoaded()
	{
		// With no RMs installed this shows the no-RMs text. Otherwise it shows the running list
		// when at least one RM is loaded, and idle when none are.
		if( m_RMs.isEmpty() )
		{
			setStatusLine( RMEvalResources.getString( "msg_no_rms_installed" ) );
		}
		else
		{
			StringBuffer sb = new StringBuffer( 128 );
			sb.append( RMEvalResources.getString( "state_is_running" ) );
			boolean hasLoaded = getLoadedList( sb );
			if( hasLoaded )
			{
				AddInSetStatusLine( getStatusLineHandle(), sb.toString() );
			}
			else
			{
				setStatusLine( EasyAddinResources.getString( "state_idle" ) );
			}
		}
		return;
	}

	public void statDelete( String sStatName )
	{
	}

	protected void statUpdate( String sStatName, short wRtype, short wRcount, Object oValue )
	{
	}

	protected boolean atDebugLevel( int iMode )
	{
		if( getDebug() >= iMode )
		{
			return( true );
		}
		else
		{
			return( false );
		}
	}

	protected void cleanUp()
	{
		try
		{
			// Stop all RM Evaluators.
			if( isInitialized() )
			{
				StopAllRMs();
			}

			if( null != m_ContextManager )
			{
				m_ContextManager.delete( m_sRMEvalCtx );
			}
		}
		catch( Exception e )
		{
			logErrorText( e.getMessage() );
		}

		super.cleanUp();
		// Must come at end for proper cleanup
		try
		{
			if( m_Session != null )
			{
				m_Session.recycle();
				m_Session = null;
			}
		}
		catch( NotesException ergx )
		{
			logErrorText( ergx.text, ergx.id );
		}
	}

	/**
	 * This method refreshes the configuration of DDM probes.
	 */
	public void RefreshDDMProbeConfig()
	{
		// This does nothing unless initialize found DDM enabled. It recreates the collector if
		// UnloadDDMProbeConfig dropped it.
		if( m_DDMEnabled )
		{
			if( null == m_collector )
			{
				m_collector = new Collector();
			}

			m_collector.RefreshRMEvalProbeConfig();
		}
	}

  /**
   * This method deletes the DDM Configuration Properties.
   */
	public void UnloadDDMProbeConfig()
	{
		// After this, m_collector stays null until initialize or RefreshDDMProbeConfig creates
		// another.
		if( null != m_collector )
		{
			m_collector.UnloadRMEvalProbeConfig();
		       
      m_collector = null;
		}
	}

	/**
	 * This method loads/starts a given Resource Monitor,
	 * creating it in the RMEval context if not yet created.
	 * @param localRM the RM to start
	 */
	public void StartRM( RMIdentifierImpl localRM )
	{
		try
		{
			// An RM that is already loaded is left alone, so repeated load commands do nothing.
			if( !localRM.getIsLoaded()  )
			{
				// With platform statistics off, nothing is loaded and nothing is logged.
				if( !m_collector.checkPlatformStats() )
				{
					return;
				}

				// Get the full path name of the descriptor file
        String descFileName = m_RMPackageManager.getRMDescriptor( localRM.getType() );
                
        // Is this a Platform Disk Evaluator ?
        if(localRM.getType().equalsIgnoreCase( m_sDisk ) 
		      && !m_collector.checkPlatformDiskStats() )
        {
            trace1(  "RMEval.StartRM() - " 
              + "ERROR: Platform Disk Statistics are DISABLED; OS Disk Probe will not be loaded." );
          return; 
        }
      
        // Has the RM been created in our context ?
        if( !localRM.getIsCreated() )
        {
          // The RM is created once per identifier. The flag is set before load and start, so after
          // a failed load a later attempt skips create and retries only load and start.
          m_RMManager.create( localRM, m_sRMEvalCtx );
          localRM.setIsCreated();
        }

				// Load the RM
        m_RMManager.load( localRM, descFileName );
			
        // Start evaluation of the given "RMType"
				m_RMManager.start( localRM );

				// Track load state
				localRM.setIsLoaded( true );
				
				// Log the load
				logMessageText( RMEval.MSG_LOADED + " " + localRM.getType() );
			}
		}
		catch( Exception e2 )
		{
			// isLoaded stays false after any failure, so StopRM will not try to stop a
			// half-started RM.
			logMessageText( RMEval.ERROR_LOADING + " " + localRM.getType() + " : " + e2.getMessage() );

			e2.printStackTrace();
			myAssert( e2.getMessage(), false );
		}
	}

	/**
	 * This method loads/starts the installed Resource Monitor
	 * of the given type.
	 * @param localRMType the RM type to start
	 */
	public void StartRM( String localRMType )
	{
        if (m_RMs.isEmpty())
        {
            setStatusLine(RMEval.MSG_NO_RMS_INSTALLED );
            logMessageText( RMEval.MSG_NO_RMS_INSTALLED );
            return;
        }

		try
		{
			// Look for the RM of the given type
			for( int i = 0; i < m_RMs.size(); i++ )
			{
				RMIdentifierImpl localRM = (RMIdentifierImpl)m_RMs.get(i);

				// The match is case-insensitive, and only the first RM of that type is used.
				if( localRM.getType().equalsIgnoreCase( localRMType ) )
				{
					StartRM( localRM );
					return;
				}
			}

			logMessageText( RMEval.ERROR_RMTYPE_NOT_FOUND + " : " + localRMType );
		}
		catch( Exception e2 )
		{
			logMessageText( RMEval.ERROR_LOADING + localRMType + " : " + e2.getMessage() );
		    
			myAssert( e2.getMessage(), false );
		}
	}

	/**
	 * This method will start all known(recognized) resource monitors
	 * using the appropriate RM Context.
	 */
	public void StartRMs()
	{
        if (m_RMs.isEmpty()) 
        {
            logMessageText( RMEval.MSG_NO_RMS_INSTALLED );
            return;
        }

    // With no collector, every installed RM is started without any enable checks.
    if( m_collector != null )
    {
      if( !m_collector.checkPlatformStats() )
      {
        trace1( "RMEval.StartRMs() - ERROR: Platform Statistics are DISABLED; OS Probes will not be loaded." );
        
        // 0 is sent when platform statistics are off and 1 when they are on, so the event is
        // cleared again once statistics come back.
        m_collector.LogEvent( 0L, 
          "Ev_PlatformStatisticsDisabled", "", "", "", "" );
        
        return;
      }
      else {
        trace1( "RMEval.StartRMs() - Platform Statistics are ENABLED" );
      
        m_collector.LogEvent( 1L, 
          "Ev_PlatformStatisticsDisabled", "", "", "", "" );            
      }
    }
    
		try
		{
			for( int i = 0; i < m_RMs.size(); i++ )
			{
				RMIdentifierImpl localRM = (RMIdentifierImpl)m_RMs.get(i);

				if( m_collector != null )
				{
					// A type is skipped only when its collector flag is 0. Disk also needs
					// platform disk statistics. Types other than the four known ones always start.
					if( localRM.getType().equalsIgnoreCase( m_sCPU  ) 
            && ( 0 == m_collector.GetCpuEnabled() ) )
					{
						if( getDebugOn() == true )
						{
							logDebugText( RMEval.DEBUG_LOW, ">>> CPU probe disabled" );
						}
						
						continue;
					}
					else if( localRM.getType().equalsIgnoreCase( m_sDisk ) )
					{
						if( 0 == m_collector.GetDiskEnabled() )
						{
							if( getDebugOn() == true )
							{
								logDebugText( RMEval.DEBUG_LOW, ">>> Disk probe disabled" );
							}
				    
							continue;
						}
				    
            if( !m_collector.checkPlatformDiskStats() )
            {
              trace1( "RMEval.StartRM() - ERROR: Platform Disk Statistics are DISABLED; OS Disk Probe will not be loaded." );
					
              if( getDebugOn() == true )
              {
                logDebugText( RMEval.DEBUG_LOW,">>> Disk probe is enabled, however, Disk Stats are DISABLED" );
              }
                          
              m_collector.LogEvent( 0L,
                "Ev_PlatformLogicalDiskStatisticsDisabled", "", "", "", "" );
                          
              continue;
            }
            else {
              trace1( "RMEval.StartRM() - Platform Disk Statistics are ENABLED." );
            
              if( getDebugOn() == true )
              {
                logDebugText( RMEval.DEBUG_LOW, 
                  ">>> Disk probe is enabled - clear any Disk Counter Disabled event" );
              }
                          
              m_collector.LogEvent( 1L, 
                "Ev_PlatformLogicalDiskStatisticsDisabled", "", "", "", "" );
            }
					}
					else if( localRM.getType().equalsIgnoreCase( m_sNet ) 
            && ( 0 == m_collector.GetNetEnabled() ) )
					{
						if( getDebugOn() == true )
						{
							logDebugText( RMEval.DEBUG_LOW, ">>> Network probe disabled" );
						}
				    
						continue;
					}
					else if( localRM.getType().equalsIgnoreCase( m_sMem ) 
            && ( 0 == m_collector.GetMemEnabled() ) )
					{
						if( getDebugOn() == true )
						{
							logDebugText( RMEval.DEBUG_LOW, ">>> Memory probe disabled" );
						}
				    
						continue;
					}
				}
        
        StartRM( localRM );
			}
			
      setStatusLineWithLoaded();
		} //try

		catch( Exception e )
		{
			logMessageText( RMEval.ERROR_EXCEPTION_IN + " StartRMs " + e.getMessage() );
			myAssert( e.getMessage(), false );
		}
	}

	/**
	 * This method unloads/stops a given Resource Monitor.
	 * @param localRM the RM to stop
	 */
	public void StopRM( RMIdentifierImpl localRM )
	{
		// Only an RM that is both created and loaded is stopped, and stop comes before unload. The
		// RM stays created in the context, so StartRM can load it again without calling create.
		if( !localRM.getIsCreated() )
		{
			return;
		}
		
		if( !localRM.getIsLoaded() )
		{
			return;
		}

		try
		{
			// Stop the collection of performance data.
			m_RMManager.stop( localRM );

			// Unload the RM from the Agent.
			m_RMManager.unload( localRM );

			// Track load state
			localRM.setIsLoaded( false );

			// Log the unload
			logMessageText( RMEval.MSG_UNLOADED + " " + localRM.getType() );
		}
		catch( Exception e3 )
		{
			logMessageText( RMEval.ERROR_UNLOADING + " " + localRM.getType() + " : " + e3.getMessage() );
			myAssert( e3.getMessage(), false );
		}
	}

	/**
	 * This method unloads/stops the installed Resource Monitor
	 * of the given type.
	 * @param localRMType the RM type to stop
	 */
	public void StopRM( String localRMType )
	{
        if (m_RMs.isEmpty())
        {
            logMessageText( RMEval.MSG_NO_RMS_INSTALLED );
            return;
        }

		try
		{
			RMIdentifierImpl localRM = null;

			// Look for the RM of the given type
			for( int i = 0; i < m_RMs.size(); i++ )
			{
				localRM = (RMIdentifierImpl)m_RMs.get(i);

				if( localRM.getType().equalsIgnoreCase( localRMType ) )
				{
					StopRM( localRM );
					return;
				}
			}

			logMessageText( RMEval.ERROR_RMTYPE_NOT_FOUND + " : " + localRMType );
		}

		catch( Exception e4 )
		{
			logMessageText( RMEval.ERROR_UNLOADING + localRMType + " : " + e4.getMessage() );
			myAssert( e4.getMessage(), false );
		}
	}

	/**
	 * This method will stop all known (recognized) resource monitors
	 * and uninstall their types.
	 */
	public void StopAllRMs()
	{
		try
		{
			RMIdentifierImpl localRM = null;

			// Each created RM is stopped and deleted, and every type is uninstalled, whether it
			// was created or not. The first exception ends the loop and leaves the later RMs as
			// they were.
			for( int i = 0; i < m_RMs.size(); i++ )
			{
				localRM = (RMIdentifierImpl)m_RMs.get(i);
				
					// Stop and delete the RM if it was created.
					if( localRM.getIsCreated() )
					{
						StopRM( localRM );
				    
						m_RMManager.delete( localRM );
					}
					
					m_RMBundleManager.uninstallRMType( localRM.getType() );
			}
		}
		catch( Exception e5 )
		{
			logMessageText( RMEval.ERROR_EXCEPTION_IN + " StopAllRMs " + e5.getMessage() );
			myAssert( e5.getMessage(), false );
		}
	}

    /**
     * This method deletes a file, or the contents of a directory.
     * @param rmedir the file or directory to remove
     * @param recurse whether a directory itself is deleted too
     */
    public void RemoveFiles( File rmedir, boolean recurse )
    {
        // Children of a directory are always removed with recurse true, so everything below it
        // goes. recurse only decides whether the directory passed in is deleted too. A plain file
        // is always deleted. A failed delete is reported only when debugging is on, and it is not
        // retried.
        boolean isDirectory = rmedir.isDirectory();
        
        if( isDirectory )
        {
            File[] fileArray = rmedir.listFiles();
            
            for( int i = 0; i < fileArray.length; i++ )
            {
                // Call this method recursively!
                RemoveFiles( fileArray[i], true );
            } 
        }
        
        if( false == isDirectory || recurse )
        {
            boolean success = rmedir.delete();
            
            if( !success && getDebugOn() )
            {
                logMessageText( "'"+ rmedir.getName() + "' " + RMEval.MSG_UNSUCCESSFULLY_DELETED );
            }
        }
        
    }
	
    /**
     * This method installs the RM bundles (.zip files) found in the
     * RMEval directory and rebuilds the list of known resource monitors.
     */
    public void UpdateInstalledRMs()
    {
        int installedCount = 0;
        
        try
        {
            String dirName = m_sRMDirectory;
            File rmedir = new File( dirName );
            File fList[] = rmedir.listFiles();

            // An empty or unlistable directory is logged as an error and leaves m_RMs as it was:
            // empty on the first run, not cleared on later runs.
            if( fList == null || fList.length == 0 ) {
                throw new FileNotFoundException( 
                  RMEvalResources.getString("error_cant_list") + " '" + dirName + "'" );
            }
            
            // Create or Reset RM Evaluator(s) Vector when UpdateInstalledRMs called
            if( null == m_RMs )
            {
              // The list starts with room for four RMs and grows by one.
              m_RMs = new Vector( 4, 1 );
            }
            else if( !m_RMs.isEmpty() )
            {
              // The list is rebuilt from scratch on each call.
              m_RMs.removeAllElements();
            }
            
            String strFileName;
            
            for (int i = 0; i < fList.length; i++)
            {
              if (fList[i].isFile())
              {
                strFileName = fList[i].getName();
                int iStart = strFileName.lastIndexOf('.');
                
                // Any file ending ".zip" in any case is accepted, e.g. "cpu.ZIP". Files without a
                // dot are skipped.
                if( iStart >= 0 && strFileName.substring(iStart).equalsIgnoreCase(".zip") )
                {
                  ZipInputStream bundle = null;
                  final String bundlePath = m_sRMDirectory + m_sPathSep + strFileName;
                  String rmType = null;
                  
                  try
                  {
                    bundle = new ZipInputStream( new FileInputStream( bundlePath ));
                    rmType = m_RMBundleManager.installRMType( bundle,true );
                    
                    if (null != rmType)
                    {
                      // Name and type are both the type returned by the bundle manager.
                      RMIdentifierImpl rmi = new RMIdentifierImpl( rmType, rmType, m_sRMEvalCtx );
                      
                      if (null != rmi)
                      {
                        m_RMs.add( rmi );
                      }
                    }
                  }
                  catch(RMTypeAlreadyPresentException e)
                  {
                    // A type that is already present is not added to m_RMs, so it cannot be
                    // started through this list.
                    logMessageText( RMEval.MSG_ALREADY_PRESENT + " : " + bundlePath );
                  }
                  catch(Exception e)
                  {
                    logMessageText( RMEval.ERROR_CANNOT_INSTALL + " : " + bundlePath );
                  }
                  finally 
                  {
                    try { if(bundle != null) bundle.close(); } catch(Exception e){}
                  }
                  
                  // This counts zip files tried, successful or not. The assert below fires only
                  // for a directory with no zip files at all, and only when debugging is on.
                  installedCount++;
                }
              }
            }
        }
        catch(Exception e)
        {
            logMessageText( RMEval.ERROR_EXCEPTION_IN + " UpdateInstalledRMs " + e.getMessage() );
            myAssert( e.getMessage(), false );
        }
        finally {
          myAssert( "packages found", installedCount > 0 );
        }
    }

    /**
     * recycles the current session
     *
     * @exception EasyAddinException
     */
	private void recycleSession() throws EasyAddinException
	{
		try
		{
			if( m_Session != null )
			{
				m_Session.recycle();
			}
		}
		catch( NotesException ergx )
		{
			logErrorText( ergx.text, ergx.id );
		}

		// The old session is dropped even if recycle failed. A null new session throws, and that
		// exception leaves initialize.
		m_Session = null;

		setSession( createSession() );
		
		if( m_Session == null )
		{
			throw new EasyAddinException( "error_session_is_null" );
		}
		else
		{
			try
			{
				// When not on a server, commands are read from standard input.
				if( getSession().isOnServer() == false )
				{
					// running on client, set mode to interactive
					setInStream( System.in );
				}
			}
			catch( NotesException ergx )
			{
				logErrorText( ergx.text, ergx.id );
			}
		}
	}

	/**
	 * Create our initial Context.
	 */
	public void InitDominoContext( ContextManager contextMgr )
	{
		try
		{
			// Any failure creating the context is swallowed unless debugging is on.
			trace1( "RMEval.InitDominoContext() called" );

			// Create our initial context.
			contextMgr.create(m_sRMEvalCtx);

			if( 0 != 0 )
			{
				// For testing purposes just list what contexts we have available.
				String contextList[] =  contextMgr.list();
				Integer count = new Integer( contextList == null ? 0 : contextList.length );

				contextList = contextMgr.list();
				count = new Integer( contextList.length );
			}
		}
		catch( Exception ex )
		{
			if( getDebugOn() == true )
			{
				System.out.println( "InitContext ... ouch ... " + ex.toString() );
				myAssert( ex.getMessage(), false );
			}
		}

		return;
	}

	/**
	 * Cause an assertion during development.
	 */
	public static void ExceptionCaught( Exception e )
	{
		// Generate a failure, this should be a development
		// environment only error.
		Assert.that( e.getMessage(), false );
	}

    /**
     * Maps the OS name and architecture to the interp name.
     *
     */
    public String getInterp()
    {
	String interp = "unknown";
	String osname = System.getProperty("os.name");
	String osarch = System.getProperty("os.arch");

	// svc must be set before this runs. initialize assigns it before setting the ARCH property,
	// and runNotes sets it back to null at shutdown.
	svc.traceMsg( 1, "RMEval", 
		      "getSession().getPlatform() = ", osname);
	svc.traceMsg( 1, "RMEval", 
		      "getSession().getArch() = ", osarch);

	// The prefixes are tested in this order. For example, os.name "SunOS" maps to "solaris2", and
	// Linux with os.arch "s390" or "s390x" maps to "linux-s390". An unmatched name is logged and
	// "unknown" is returned.
	if( osname.startsWith(platform_substring_Windows) )
	{
	    interp = interp_Windows;
	}
	else if( osname.startsWith(platform_substring_Sun) )
	{
	    interp = interp_Sun;
	}
	else if( osname.startsWith(platform_substring_AIX) )
	{
	    interp = interp_AIX;
	}
	else if( osname.startsWith(platform_substring_Linux) )
	{
	    if( osarch.equals("s390") || 
		osarch.equals("s390x") )
	    {
		interp = interp_Linux390;		
	    }
	    else 
	    {
		interp = interp_Linux;
	    } 
	}
	else if( osname.startsWith(platform_substring_zOS) )
	{
	    interp = interp_390;
	}
	else if( osname.startsWith(platform_substring_400) )
	{
	    interp = interp_400;
	}	
        else 
        {
	    logMessageText( ERROR_UNKNOWN_OS_MAPPING + " '" + osname + "'" );
	}

	trace1( "RMEval: getInterp(): osname="+osname+", osarch="+osarch+", interp="+interp );

	return interp;
    }
	
    public static String getDefaultLogFileName() {
	    
	return (m_sDataDirectory + m_sPathSep + "rmeval" + m_sPathSep + "logs" + m_sPathSep + "LogFileEventSinkDefault.txt");
    }
    
 /**
  * Replaces the leading propOld of the property by propNew,
  * returns true if the property was changed.
  */
 private boolean replaceIfNecessary(Properties props, String propKey, 
      String propOld, String propNew)
  {
    boolean replaced = false;
    
    String val = props.getProperty(propKey);
    
    // The property must exist in the file. A missing key makes val null, and the resulting
    // NullPointerException ends the caller's whole update, so later keys are not rewritten and
    // nothing is saved. Example: "[NOTESDATADIR]/rmeval/mof" with m_sDataDirectory "/notesdata"
    // becomes "/notesdata/rmeval/mof". After the rewrite the value no longer starts with the
    // placeholder, so later starts leave the file as it is.
    if(val.length() >= propOld.length() && 
        val.startsWith(propOld)) 
    {
      String rest = val.substring(propOld.length());
      val = propNew + rest;
      props.setProperty(propKey, val);
      replaced = true;
    }
    
    return replaced;
  }
 
 private void initM12ModeProps()
 {
   String key_cimom = "com.ibm.amw.m12.dir.cimom";
   String key_jarsDynamic = "com.ibm.amw.m12.dir.jars.dynamic";
   String key_mof = "com.ibm.amw.m12.dir.mof";
   String key_jarsStatic = "com.ibm.amw.m12.dir.jars.static";
   
   String val_old = "[NOTESDATADIR]";
   
   Properties properties = new Properties();
   
   try
   {     
     File f2load = new File( getM12File() );
     String strM12File = f2load.getAbsolutePath();
     
     FileInputStream fileStream = new FileInputStream( strM12File );
     
     properties.load( fileStream );
     fileStream.close();
     
     boolean changed = false;

     changed |= replaceIfNecessary(properties, key_cimom, val_old, m_sDataDirectory);
     changed |= replaceIfNecessary(properties, key_jarsDynamic, val_old, m_sDataDirectory);
     changed |= replaceIfNecessary(properties, key_mof, val_old, m_sDataDirectory);
     changed |= replaceIfNecessary(properties, key_jarsStatic, val_old, m_sDataDirectory);

     // The file is written only when at least one key still held the placeholder. Properties.store
     // does not keep the original comments or key order.
     if (changed) {
       FileOutputStream output = new FileOutputStream( strM12File );
       properties.store( output, null );
       output.close();
     }
   }
   
   catch (Exception ex)
   {
     logMessageText(ERROR_EXCEPTION_IN + " initM12ModeProps");
     ex.printStackTrace();
     myAssert( ex.getMessage(), false );
   } // catch ( Exception ex )
  }
 
	private void initRMEcfgProps()
	{	   
      String key_anchor = "dir.anchor";
      String key_schemas = "dir.schemas";
      String key_bundles = "dir.rmbundles";
      
      String val_old = "[NOTESDATADIR]";
      
    	Properties properties = new Properties();
      
    	try
    	{
        File f2load = new File( getRMEcfgFile() );
        String strCfgFile = f2load.getAbsolutePath();
        
        FileInputStream fileStream = new FileInputStream( strCfgFile );
        
        properties.load( fileStream );
        fileStream.close();
        
        boolean changed = false;

        changed |= replaceIfNecessary(properties, key_anchor, val_old, m_sDataDirectory);
        changed |= replaceIfNecessary(properties, key_schemas, val_old, m_sDataDirectory);
        changed |= replaceIfNecessary(properties, key_bundles, val_old, m_sDataDirectory);

        // As in initM12ModeProps, the file is rewritten only if a placeholder was replaced.
        if (changed) {
          FileOutputStream output = new FileOutputStream( strCfgFile );
          properties.store( output, null );
          output.close();
        }
    	}

      catch (Exception ex)
      {
          logMessageText( RMEval.ERROR_EXCEPTION_IN + " initRMEcfgProps" );
          ex.printStackTrace();
          myAssert( ex.getMessage(), false );
      } // catch ( Exception ex )
   }
    
    public static String getEIFAgentDir() {
        // This path is relative to the working directory, unlike the eif.dir property that
        // initialize sets under m_sRMDirectory.
        return "." + File.separator + "eif";
    }
    
    /**
     * This method returns a corresponding value
     * given a key argument
     * @return the value from rme.config, or null if it cannot be read
     */
    public static String getRMEProperty( String key )
    {
      String value = null;
      
      Properties properties = new Properties();

      String strFile = RMEval.getRMEcfgFile();
      
      try
      {
        FileInputStream fileStream = new FileInputStream( strFile );
        
        properties.load( fileStream );
        fileStream.close();

        // A missing key makes this line throw, so the result is null, the same as for an
        // unreadable file. The file is read again on every call.
        value = new String(properties.getProperty(key));
            trace1( "RMEval: getRMEProperty(): file="+strFile+", key="+key+", Value="+value );
      } // try
      catch (Exception ex)
      {
        System.out.println( RMEval.ERROR_RME_CONFIG_NOT_FOUND );
      } // catch ( Exception ex )
      
      return( value );
    }

    /**
     * This method returns the TEC server in use.
     * @return tec_ip
     */
    public static String getTECServer()
    {
      trace1( "RMEval: getTECServer(): "+tec_ip );

      return tec_ip;
    }

    /**
     * This method returns the TEC port in use.
     * @return tec_port
     */
    public static String getTECPort()
    {
      trace1( "RMEval: getTECPort(): "+tec_port );

      return tec_port;
    }
    
    final static String tec_server_property_name = "eventsink.eif.default.tec.server";

    /**
     * This method returns value of the "eventsink.eif.default.tec.server" property
     * obtained from rme.config.
     */
    public static String getDefaultTECServer()
    {
      // Get Server Property (TecServerName)
      trace1( "RMEval: getDefaultTECServer(): "+RMEval.getRMEProperty( tec_server_property_name ) );

      // rme.config is read twice, once for the trace above and once for the result.
      return RMEval.getRMEProperty( tec_server_property_name );
    }

    final static String tec_port_property_name = "eventsink.eif.default.tec.port";

    /**
     * This method returns value of the "eventsink.eif.default.tec.port" property
     * obtained from rme.config.
     */
    public static String getDefaultTECPort()
    {
      // Get Port Property (TecServerPortNumber)
      trace1( "RMEval: getDefaultTECPort(): "+RMEval.getRMEProperty( tec_port_property_name ) );

      return RMEval.getRMEProperty( tec_port_property_name );
    }     
	
  public static String getM12File()
  {
    // All three paths live under m_sDataDirectory/rmeval. Called before initialize sets the
    // directory, they begin with "null".
    return (m_sDataDirectory + m_sPathSep + "rmeval" + m_sPathSep + "m12_mode.properties");
  }

  public static String getJlogFile()
  {
    return (m_sDataDirectory + m_sPathSep + "rmeval" + m_sPathSep + "jlog.properties");
  }

  public static String getRMEcfgFile()
  {
    return (m_sDataDirectory + m_sPathSep + "rmeval" + m_sPathSep + "rme.config");
  }

  // addin specific constants
  private static final String s_strAddinName = RMEvalResources.getString( "addin_name" );
  private static final String s_strAddinQueueName = "RMEval";
  private static final String s_strLongName = RMEvalResources.getString( "addin_name" );

	// Debug level
	private static        int m_iDebug = 0;

	/**
	 * This defaults to true, but StopForDebuggin is reached only after the command-line option
	 * sets it.
	 */
	private boolean m_bStopForDebuggin  = true;

	// session information
	private Session m_Session = null;

	// Domino server
	private DominoServer m_Server = null;

  EngineFactory m_EngineFactory = null;
  RMPackageManager      m_RMPackageManager = null;
  RMManager             m_RMManager = null;
  ContextManager	m_ContextManager = null;
  HistoricalDataReader	m_HistoricalDataReader = null;
  RMBundleManager	      m_RMBundleManager = null;

  // Installed RM identifiers
  Vector          				  m_RMs = new Vector( 4, 1 );

  // Context name
  String m_sRMEvalCtx = "DominoRMEval";

  // Logging utility
  static Serviceability svc = null;

  // Tec information specified in Configyration Database
  static String tec_info = null;
  /**
   * These are static so the static getters can feed the engine system properties. They stay null
   * until initialize fills them.
   */
  static String tec_ip = null;
  static String tec_port = null;

  // RM Evaluator class identifiers
  private static final String m_sCPU  = "RMProcessor";
  private static final String m_sDisk = "RMLogicalDisk";
  private static final String m_sNet  = "RMNetwork";
  private static final String m_sMem  = "RMMemory";

  // Object for obtaining DDM configuration information.
  Collector m_collector = null;

  // Flag to turn on historical data reading.
  boolean m_bDataLoggin = false;

  // Platdorm-specific path separator
  static String m_sPathSep = null; 

  // Defined RME program/data directory
  static String m_sDataDirectory = null; 

  /**
   * initialize joins this to the data directory to form m_sRMDirectory, where the bundles and
   * descriptors are read.
   */
  String m_sRMDirectoryRelative = "rmeval"; 

  // Full-qualified RMEval program/data directory indicating
  // location where the RM Descriptors reside.
  String m_sRMDirectory = null; 

  static int traceLevel = 0;

  // flag indicating initialization has been called
  // or finished
  private boolean m_Initialized = false;

  // flag indicating initialization enabled for DDM
  private boolean m_DDMEnabled = false;

	// Global strings for use by RMEval
	protected static final String ERROR_RME_CONFIG_NOT_FOUND = RMEvalResources.getString( "error_rme_config_not_found" );
	protected static final String ERROR_HIST_DATA_DISABLED   = RMEvalResources.getString( "error_hist_data_disabled" );
	protected static final String ERROR_LOADING              = RMEvalResources.getString( "error_loading" );
	protected static final String ERROR_UNLOADING            = RMEvalResources.getString( "error_unloading" );
	protected static final String ERROR_RMTYPE_NOT_FOUND     = RMEvalResources.getString( "error_rmtype_not_found" );	
	protected static final String ERROR_CANNOT_INSTALL       = RMEvalResources.getString( "error_cannot_install" );	
	protected static final String ERROR_UNKNOWN_OS_MAPPING   = RMEvalResources.getString( "error_unknown_os_mapping" );	
	protected static final String ERROR_EXCEPTION_IN         = RMEvalResources.getString( "error_exception_in" );
	protected static final String MSG_LOADED                 = RMEvalResources.getString( "msg_loaded" );	
	protected static final String MSG_UNLOADED               = RMEvalResources.getString( "msg_unloaded" );
	protected static final String MSG_NO_RMS_INSTALLED       = RMEvalResources.getString( "msg_no_rms_installed" );
	protected static final String MSG_ALREADY_PRESENT        = RMEvalResources.getString( "msg_already_present" );
	protected static final String MSG_UNSUCCESSFULLY_DELETED = RMEvalResources.getString( "msg_unsuccessfully_deleted" );

	protected static final String CMD_ALL                  = RMEvalResources.getString( "cmd_all" );
	protected static final String CMD_OFF                  = RMEvalResources.getString( "cmd_off" );
	protected static final String CMD_ON                   = RMEvalResources.getString( "cmd_on" );
	protected static final String CMD_REFRESH              = RMEvalResources.getString( "cmd_refresh" );
	protected static final String CMD_RESET                = RMEvalResources.getString( "cmd_reset" );
	protected static final String CMD_RESTART              = RMEvalResources.getString( "cmd_restart" );
	protected static final String CMD_SET_DEBUG            = RMEvalResources.getString( "cmd_set_debug" );
	protected static final String CMD_SHOW_DEBUG           = RMEvalResources.getString( "cmd_show_debug" );
	protected static final String CMD_SHOW_STATUS          = RMEvalResources.getString( "cmd_status" );
	protected static final String CMD_START                = RMEvalResources.getString( "cmd_start" );
	protected static final String CMD_STOP                 = RMEvalResources.getString( "cmd_stop" );
	protected static final String CMD_VERBOSE              = RMEvalResources.getString( "cmd_verbose" );
	protected static final String CMD_CLEAN                = RMEvalResources.getString( "cmd_clean" );
	protected static final String CMD_LOAD                 = RMEvalResources.getString( "cmd_load" );
	protected static final String CMD_UNLOAD               = RMEvalResources.getString( "cmd_unload" );

	protected static final String ARG_RMPROCESSOR			= RMEvalResources.getString( "arg_rmprocessor" );
	protected static final String ARG_RMLOGICALDISK			= RMEvalResources.getString( "arg_rmlogicaldisk" );
	protected static final String ARG_RMNETWORK				= RMEvalResources.getString( "arg_rmnetwork" );
	protected static final String ARG_RMMEMORY				= RMEvalResources.getString( "arg_rmmemory" );

	protected static final String OPT_STOPTOATTACH = RMEvalResources.getString( "opt_stoptoattach" );

	// debug values
	public static final int DEBUG_OFF  = 0;
	/**
	 * The console also accepts level 4, above DEBUG_HIGH.
	 */
	public static final int DEBUG_LOW  = 1;
	public static final int DEBUG_MED  = 2;
	public static final int DEBUG_HIGH = 3;

	public static final String DEBUG_LEVEL_TEXT = RMEvalResources.getString( "debug_level_text" );

	// Platform substrings
	public static final String platform_substring_Windows = "Windows";
	public static final String platform_substring_Sun     = "Sun";
	public static final String platform_substring_AIX     = "AIX";
	public static final String platform_substring_Linux   = "Linux";
	public static final String platform_substring_Linux390= "Linux-s390";
	public static final String platform_substring_zOS     = "z/OS";
	public static final String platform_substring_400     = "OS/400";

	// Interp values
	public static final String interp_Windows = "w32-ix86";
	public static final String interp_Sun     = "solaris2";
	public static final String interp_AIX     = "aix4-r1";
	public static final String interp_Linux   = "linux-ix86";
	public static final String interp_Linux390= "linux-s390";
	public static final String interp_390     = "zOS";
	public static final String interp_400     = "os400";

}
