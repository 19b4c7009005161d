/*
 * Downloads a data package into the app's folder on external storage, then hands control to
 * AppDelegate. onCreate reads a locator URL from a bundled asset. The button's startDownload
 * fetches that locator and starts DownloadFileAsync with its first line as the package URL. The
 * task shows the progress dialog and resumes a partial file only when the URL saved in dpath
 * matches and the server answers with a Content-Range. It writes the confirm file only when not
 * cancelled, and onPostExecute then closes the dialog, starts AppDelegate and finishes this
 * activity.
 */
package com.melnovex.Extern.PackageDownloader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melnovex.HdOv25.AppDelegate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;


public class PackageDownloader extends Activity
{
	static public String needed_file_name = "data.apk";
	static public String confirm_file_name = "dcompleted";
	static public String location_file_name = "download_location.txt";

	/**
	 * Holds the locator URL set in onCreate; if the asset cannot be read this text stays, new URL
	 * in startDownload then throws for lack of a protocol, and the user sees the try-again toast.
	 */
	static public String xmlDownloadURL = "not_yet_initialized";

	
	/**
	 * Returns true only when an active network exists and is connected; a null NetworkInfo means
	 * there is no active network.
	 */
	public boolean isNetworkAvailable() 
	{
	    ConnectivityManager cm 				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo 		networkInfo 	= cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Deletes files and subfolders depth first, since File.delete removes only empty folders.
	 * Returns true for a path that does not exist, and otherwise only the result of deleting path
	 * itself, whatever happened to its children.
	 */
	public static boolean deleteDirectory(File path) 
	{
	    if( path.exists() ) 
	    {
	      File[]	files 		= path.listFiles();
	      
	      if (files != null)
	      {
				for(int i=0; i<files.length; i++) 
				{
		          if(files[i].isDirectory()) 
		          {
		              deleteDirectory(files[i]);
		          }
		          else 
		          {
		              files[i].delete();
		          }
		        }
	      }
	      
			return path.delete();
	    }
	    return(true);
  }


	/**
	 * Builds <external storage>/Android/data/<package name>/ with a trailing slash, so file names
	 * can be appended directly as getFullFilePathWithAppName does.
	 */
	static	public String getFullFilePath()
	{
			return( Environment.getExternalStorageDirectory() + "/Android/data/" + com.melnovex.JNILib.getPackageName() + "/");
	}


	
	static public boolean deleteFullPath()
	{
		File	EXT_DIR = new File(getFullFilePath());
		return(deleteDirectory(EXT_DIR));
	}


	public static String getFullFilePathWithAppName()
	{
			return( getFullFilePath() + needed_file_name );
	}



	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
 		super.onCreate(savedInstanceState);
 		
 		AssetManager 	am 			= getAssets();
 		InputStream 	is;
		try 
		{
			is = am.open(location_file_name);

			BufferedReader bf = new BufferedReader( new InputStreamReader(is ));
			// Only the first line of the asset is used; line breaks and surrounding spaces are
			// stripped so the text can go straight into new URL.
			xmlDownloadURL = bf.readLine();
			xmlDownloadURL = xmlDownloadURL.replaceAll("\\r|\\n", "");
			xmlDownloadURL = xmlDownloadURL.trim();
			bf.close();
			is.close();
		} 
		catch (IOException e1) 
		{
		}

		
		// Built once here, so startDownload and the dialog's cancel listener both work on this
		// same task instance.
		mDownloadFileAsync		= new DownloadFileAsync();
		
		setContentView(com.melnovex.JNILib.finalLayout);
		
		startBtn = (Button) findViewById(com.melnovex.JNILib.button);
		startBtn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 startDownload();
			 }
		 });
	}
	 
	private	DownloadFileAsync 	mDownloadFileAsync;
	private 	ProgressDialog 	mProgressDialog;//This is the dialog which shows the progress
	private Button startBtn;	

	/**
	 * Fetches the locator document at xmlDownloadURL and passes its first line, trimmed, to the
	 * task as the package URL; any failure shows the try-again toast and starts nothing.
	 */
	private void startDownload()
	{
		// is internet available ?
		if (isNetworkAvailable() == false)
		{
			Toast.makeText(this, com.melnovex.JNILib.launcher_error_text_no_conn, 8000).show();
		}
		else
		{
		    String	inputLine;

		    try 
		    {
		      // Download XML file document
		      URL 		urldl;

		      urldl = new URL(xmlDownloadURL);
		      BufferedReader in = null;
		      
		      try
		      {
		    	  in = new BufferedReader(new InputStreamReader(urldl.openStream()));		    	  
		      }
		      catch (FileNotFoundException e)
		      {		    	  
		    	  // A missing locator, such as an HTTP 404 surfacing as FileNotFoundException,
		    	  // returns before anything is read.
		    	  Log.w("URL", e.toString());

		    	  Toast.makeText(getApplicationContext(), com.melnovex.JNILib.launcher_error_text_try_again, 8000).show();
		    	  
		    	  return;
		      }
		      
		      inputLine = in.readLine();
		      inputLine = inputLine.replaceAll("\\r|\\n", "");
		      inputLine = inputLine.trim();
		      System.out.println(inputLine);
		      in.close();
		    }
		    catch (Exception e) 
		    {
		      // Print errors to the console
		      e.printStackTrace();
		      Toast.makeText(getApplicationContext(), com.melnovex.JNILib.launcher_error_text_try_again, 8000).show();
		      return;
		    }

		    System.out.println("\"" +inputLine +"\"");
		    mDownloadFileAsync.execute(inputLine);//start the downloading thread!
		}		
	}
	
	public final static int DIALOG_DOWNLOAD_PROGRESS = 0;//Just created this to identify with the particular instance of dialog! Download progress is the instance here!
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS://we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage( getString( com.melnovex.JNILib.launcher_progress_text ) );
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling asks the task to stop without interrupting it; the read loop notices
			// after its next read and skips the confirm file. Since a cancelled task does not run
			// onPostExecute, the activity finishes here instead of moving on to AppDelegate.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface arg0) 
						{
							System.out.println("onCancel");
							mDownloadFileAsync.cancel(false);
							mProgressDialog.dismiss();

							 finish();
						}
					});
			mProgressDialog.show();
			dialog = mProgressDialog;
		break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	
	class DownloadFileAsync extends AsyncTask<String, String, String> 
	{
		
		
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The first showDialog with this id calls onCreateDialog, which creates
				// mProgressDialog before any progress update uses it.
				showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	
	 
		@Override
		protected String doInBackground(String... aurl) 
		{
			try 
			{
				URL url 	= new URL(aurl[0]);
				File directory	= new File( getFullFilePath() );
				
				
				if (!directory.exists())
				{
					directory.mkdirs();
				}
				
				File outputFile	= new File(directory, needed_file_name);
				// dpath records which package URL the partial file came from. A stored file is
				// kept only when dpath exists and its first line equals the current URL; otherwise
				// the file is deleted and the download starts from zero.
				File dpath = new File(directory, "dpath");

				if (outputFile.exists())
				{ 
					if(dpath.exists())
					{
					BufferedReader dpathcomp = new BufferedReader( new FileReader(dpath));
					String private_dpath = dpathcomp.readLine();
					dpathcomp.close();
		    		    private_dpath = private_dpath.replaceAll("\\r|\\n", "");
		    		    private_dpath = private_dpath.trim();
		    		    if (!private_dpath.equals(aurl[0]))
		    		    {
		    		    	outputFile.delete();
		    		    	dpath.delete();
		    		    }
					}
					else
					{
					outputFile.delete();
				}
				}
				
				if (!dpath.exists())
				{
				dpath.createNewFile();
				}
				// The current URL is written before any data arrives, so an interrupted download
				// can be matched and resumed on a later run.
				FileOutputStream dpathOutput = new FileOutputStream(dpath);				
				dpathOutput.write(aurl[0].getBytes());
				dpathOutput.flush();
				dpathOutput.close();
				
				long 	total 		= 0;

				URLConnection connection = url.openConnection();

				OutputStream output;
				
				if ( outputFile.exists() )
				{
					// Requests only the bytes after those already on disk; a 400-byte file gives
					// bytes=400-.
					connection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");

					// only an answer that names its range continues the file; any other is the whole file
					if ( connection.getHeaderField("Content-Range") != null )
					{
						// Appends, and starts total at the size on disk so the percentage counts
						// the bytes kept from before.
						output 		= new FileOutputStream(outputFile, true);
					total		= outputFile.length();
				}
					else
					{
						output 			= new FileOutputStream(outputFile);					
					}
				}
				else
				{
					output 			= new FileOutputStream(outputFile);
				}
				
				
				InputStream input;
			       try 
			       {
			    	   // A FileNotFoundException here closes the output and returns; the toast is
			    	   // posted to the UI thread because this runs on the background thread.
			    	   input 		= new BufferedInputStream(connection.getInputStream());
		       }
		       catch (FileNotFoundException e)
		       {	    	   
		    	   Log.w("URL", e.toString());
		    	   output.close();

		    	   runOnUiThread(new Runnable() 
		    	   { 
		    	        public void run() 
		    	        { 
		    	        	Toast.makeText(getApplicationContext(), 
		    	        			com.melnovex.JNILib.launcher_error_text_try_again, 8000).show();
		    	        } 
		    	    });
		    	   
		    	   return(null);
		       }

				
				// Expected size is the bytes still announced plus those already kept. 600
				// announced after a 400-byte file gives 1000, and after 100 more bytes total is
				// 500, which publishes 50.
				int lengthOfFile = (int) (connection.getContentLength() + total);

				connection.connect();
				
				byte	data[] 		= new byte[1024];
				int		count;
				
				do
				{
					// Each read fills at most 1024 bytes; -1 marks the end of the stream.
					count = input.read(data);
					
					if (count == -1)
					{
						break;
					}
					
					// Checked after the read but before the write, so a chunk read just before
					// cancelling is not written and the file holds only whole written chunks.
					if (isCancelled())
					{
						break;
					}
					
					total += count;
					
					 publishProgress("" + (int) ((total * 100) / lengthOfFile));

					 output.write(data, 0, count);
					 
				}
				while (true);
				
				if (isCancelled() == false)
				{
					// The confirm file holds the expected length as 4 big-endian bytes, the
					// ByteBuffer default, and exists only for a download that reached the end of
					// the stream uncancelled.
					File				completed = new File(directory, confirm_file_name);//filename as e.g. dcompleted						
					
					OutputStream completedOutput = new FileOutputStream(completed);

					completedOutput.write( ByteBuffer.allocate(4).putInt(lengthOfFile).array() );
					
					completedOutput.flush();
					completedOutput.close();
				}				
				
				output.flush();
				output.close();
				input.close();
			} 
			catch (Exception e) 
			{
				// Any other failure, such as an unreadable dpath or a failed write, lands here
				// with the same toast; the task still returns normally, so onPostExecute still
				// moves on to AppDelegate.
				e.printStackTrace();

 			    runOnUiThread(new Runnable() 
		    	   { 
			        public void run() 
		    	        { 
		    	        	Toast.makeText(getApplicationContext(), 
		    	        			com.melnovex.JNILib.launcher_error_text_try_again, 8000).show();
		    	        } 
		    	    });
			}
			
			return null;
		}
	
		 
		@Override
		protected void onProgressUpdate(String... progress) 
		{
			 // Progress arrives as text from publishProgress and is parsed back to the 0 to 100
			 // percent the dialog shows, on the UI thread.
			 mProgressDialog.setProgress(Integer.parseInt(progress[0]));//will update the progress dialog
		}
	 
		
		@Override
		protected void onPostExecute(String unused)
		{			
			 // removeDialog also drops the cached dialog, so a later showDialog would build a
			 // fresh one.
			 removeDialog(DIALOG_DOWNLOAD_PROGRESS);
				System.out.println("have dismissed dialog");
				
		   Intent it = new Intent();
		   it.setClass(PackageDownloader.this.getBaseContext(), AppDelegate.class);
		   startActivity(it);
		   finish();
	}





	}	
}
