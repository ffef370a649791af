/*
 * Copies the log lines of the running process into rotating text files in a logs folder under the
 * app's external files directory. redirectLogsToFile starts a low-priority thread that reads the
 * output of a logcat child process. It keeps only entries whose header carries this process id and
 * writes them to files that each begin with a device information line. When a file passes the size
 * limit a new one is started, and cleanLogs trims old files before each new file is created. An
 * IOException makes the thread wait five seconds and start a fresh file.
 */
package com.calmelio.ctm.android.client.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calmelio.ctm.android.client.MobileApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//--------------------------------------------------------------------------------------------------------------------------------
public class LogHelper
{
	//--------------------------------------------------------------------------------------------------------------------------------
	private static final int MAX_LOGS_COUNT = 5;
	/**
	 * Limit of 10485760 per file. The writer counts characters against it, while cleanLogs
	 * compares it with file sizes in bytes.
	 */
	private static final int MAX_LOG_SIZE = 10 * 1024 * 1024;
	private static final String LOG_NAME_PREFIX = "SMLog_";
	/**
	 * Matches logcat long-format header lines: a bracket, a month-day date, a time with
	 * milliseconds, then a number. Only lines that start this way change whether the lines that
	 * follow are kept.
	 */
	private final static Pattern METADATA_PATTERN = Pattern.compile( "^\\[\\s{0,}\\d{2}-\\d{2}\\s{0,}\\d{2}:\\d{2}:\\d{2}.\\d{3}\\s{0,}\\d{1,}.*\\]" );
	//--------------------------------------------------------------------------------------------------------------------------------
	
	
	//--------------------------------------------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------------------------------------------
	public LogHelper( Application app ) 
	{
        // Keeps the application context so the background thread can reach the external files
        // directory later.
        context = app.getApplicationContext();
	}
    //--------------------------------------------------------------------------------------------------------------------------------	

	
    //--------------------------------------------------------------------------------------------------------------------------------
    // Public API 
	//--------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Directs logs of this process to the "logs" folder of the app's external files directory
	 */
    public void redirectLogsToFile() {
        
    	Runnable logsSaver = new Runnable()
        {
            @Override
            public void run()
            {
                Process logcat;
                try
                {
                    // The long format puts each entry's metadata in a bracketed header line
                    // followed by its message lines, which the process-id filter below depends on.
                    logcat = Runtime.getRuntime().exec("logcat -v long");
                }
                catch (IOException e)
                {
                    // If logcat cannot be started, the thread ends without writing any file.
                    e.printStackTrace();
                    return;
                }

                InputStream inputStream = logcat.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                Writer writer = null;              
                
                // Each pass of this loop writes one log file. The same reader is kept across
                // passes, so a new file continues where the previous one stopped.
                while (true)
                {
					try
					{
                        File externalFilesDir = context.getExternalFilesDir( null );
                        String dirPath = ( externalFilesDir==null ? null : externalFilesDir.getAbsolutePath() ) + "/logs";
                        
						File dir = new File(dirPath);
						dir.mkdirs();
						// Trimming runs before the new file is created, so the new file is not
						// counted.
						cleanLogs( dirPath );
						
						File logFile = new File(dirPath + "/" + generateLogFileName());
						
						FileOutputStream fw = new FileOutputStream(logFile);
                        writer = new OutputStreamWriter(fw);
                		
                        writer.write(getDeviceInfo());
                        
                        // With pid 7590, a header holding "  7590:  7902" contains " 7590:" and
                        // switches isCurrent on.
                        final String pidStr = " " + android.os.Process.myPid() + ":"; // For current process
                        
                        // This variable will be set to true in case of new metadata.
                        // Metadata is the text in brackets, like [  6-17 10:16:15.318  7590:  7902 I/qtaguid ]
                        Boolean isCurrent = false;
                        int size = 0;
                        
                        dance:
                        while (true) {
                        	
                            // readLine blocks until logcat produces the next line.
                            line = reader.readLine();

                            
                            if (line == null) {
                            	// When logcat's output ends, readLine returns null and nothing more
                            	// comes from the finished reader, so the thread ends.
                            	return;
                        	}

                        	Matcher matcher = LogHelper.METADATA_PATTERN.matcher( line ); 
                    		// Message lines that follow a header are kept or skipped together with
                    		// it.
                    		if( matcher.find() ){
                    			isCurrent = line.contains( pidStr ); 
                    		}
						
                        	if( isCurrent ){
								writer.write(line + "\n");
								writer.flush();
								
								// Counts characters without the newline or the device header, so a
								// file closes on the first line that takes it past MAX_LOG_SIZE.
								size += line.length();
								if( size > MAX_LOG_SIZE ){
									// Leaves only the inner loop; the outer loop then opens the
									// next file.
									break dance;
								}
	                    	}
                        }
                        
                        writer.flush();
                        writer.close();
					}
					catch (IOException e)
					{
                        // Covers failures to create, write or close the file; after the pause the
                        // outer loop tries again with a new file.
                        Log.d( "LogHelper", "waiting for sd-card" );
                    	
                        try
						{
							Thread.sleep( 5000 );
						}
						catch (InterruptedException e1)
						{
						}
					}
					finally
					{
						// Runs after every pass, so a writer left open by an IOException is closed
						// before the next file is opened.
						if( writer != null )
						{
							try
							{
								writer.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		
        Thread thread = new Thread(logsSaver);
        // This thread runs until logcat's output ends, at low priority.
        thread.setPriority( Thread.MIN_PRIORITY );
        // Starts the reader thread, and redirectLogsToFile returns at once.
        thread.start();
	}

    //--------------------------------------------------------------------------------------------------------------------------------
    // Private Implementation 
	//--------------------------------------------------------------------------------------------------------------------------------
    @SuppressLint("SimpleDateFormat")
	private String generateLogFileName()
    {
        // Builds the name from the prefix, the current date and time to the second, and .log;
        // cleanLogs counts files by this prefix.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy_HH-mm-ss");
        return LogHelper.LOG_NAME_PREFIX + sdf.format(new Date()) + ".log";
    }
    
    private void cleanLogs(String dirPath)
    {
        // Check that folder doesn't have too many logs
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files != null)
        {
            // Sorts newest first by modification time, so sizes are added up from the newest file
            // down.
            Arrays.sort(files,new Comparator<File>(){
                public int compare(File f1, File f2)
                {
                    // Latest first
                    return -1 * Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });
            
            int size = 0; 
            int logFilesCounter = 0; 
            for (File logFile : files )  
            {
                size += logFile.length();
                if (logFile.getName().startsWith( LogHelper.LOG_NAME_PREFIX ))
                {
                    logFilesCounter++;
                }
                // Once the running total passes 41943040 (four times MAX_LOG_SIZE) and more than
                // four prefixed files have been counted, this file and every older one is deleted,
                // whatever its name. With five full logs, the oldest is deleted, leaving four plus
                // the file about to be created.
                if (size > LogHelper.MAX_LOG_SIZE * (LogHelper.MAX_LOGS_COUNT-1) && logFilesCounter > LogHelper.MAX_LOGS_COUNT-1)
                {
                    logFile.delete();
                }
            }
        }
    }

    /**
     * Header for each file: manufacturer, model, Android release and app version, followed by a
     * blank line.
     */
    private String getDeviceInfo()
    {
        String device = Build.MANUFACTURER;
        device += ", " + Build.MODEL;
        device += ", android ver " + Build.VERSION.RELEASE;
        device += ", app ver " + MobileApp.getVersion()+"\n\n";
        return device;
    }
	//--------------------------------------------------------------------------------------------------------------------------------
    
    
	//--------------------------------------------------------------------------------------------------------------------------------
    //  Members 
	//--------------------------------------------------------------------------------------------------------------------------------
    private Context context;
	//--------------------------------------------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------------------------------------
