/*
 * Locates two USB storage drives, orders them master then slave by the Role entry in each drive's
 * system_info file, and compares their music folders to tell which tracks are on both with
 * matching byte lengths. getUsbStoragePaths is the hub: the sync lists, isOTGConnected and the
 * drive size queries outside develop mode call it, use index 0 as master and index 1 as slave, and
 * treat fewer than two paths as not connected. It keeps a static cache of the last valid pair. It
 * also honours develop flags that checkDevelopMode sets from marker folders, which switch the
 * drives to test folders on primary external storage. Deletion tries plain File access first and
 * falls back to DocumentFileUtil.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import braladex.android.os.SystemProperties;

public class DeviceStorageUtil
{
	public static final String TAG = "Triathlon_DeviceStorageUtil";
    public static final String ACTION_SENDING_TRACKS_STARTED = "com.samsung.accessory.triathlon.service.action.SENDING_STARTED";
    public static final String ACTION_SENDING_TRACKS_FINISHED = "com.samsung.accessory.triathlon.service.action.SENDING_FINISHED";
    /**
     * The values 0 and 1 match the positions of master and slave in the list getUsbStoragePaths
     * returns.
     */
    public static final int MASTER = 0;
    public static final int SLAVE = 1;

	/**
	 * True only when the system property ro.debuggable reads 1, with 0 used when it is unset;
	 * checkDevelopMode does nothing otherwise.
	 */
	public static final boolean DEBUG = (SystemProperties.getInt("ro.debuggable", 0) == 1);
	/**
	 * The develop flags are static and only ever switched on, by checkDevelopMode; once true they
	 * stay true for the life of the process.
	 */
	public static boolean DEVELOP_MODE = false;
	public static boolean DEVELOP_SAF_MODE = false;
	public static boolean DEVELOP_NON_SAMSUNG_MODE = false;
	/**
	 * Holds the last Context passed to fileDelete.
	 */
	public static Context sTempContext = null;
	/**
	 * Marker folders on the primary external storage; each one that exists turns on its matching
	 * develop flag.
	 */
	private static final String OTG_TEST_PATH = Environment.getExternalStorageDirectory() + "/OTG_TEST";
	private static final String SAF_TEST_PATH = Environment.getExternalStorageDirectory() + "/SAF_TEST";
	private static final String NON_SAMSUNG_TEST_PATH = Environment.getExternalStorageDirectory() + "/NON_SAMSUNG_TEST";
	/**
	 * Matched case-insensitively against the text after the last dot by isMusicFile.
	 */
	public static final String[] SUPPORTED_MUSIC_EXTENSIONS = new String[] { "mp3", "wav", "wma", "aac", "m4a", "asf", "mp4" };
	/**
	 * Shared filter for listFiles; it looks only at the name, so a directory named like a music
	 * file also passes.
	 */
	private static FilenameFilter sMusicFileFilter = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String filename)
		{
			return (isMusicFile(filename));
		}
	};

	/**
	 * Last master/slave pair found by getUsbStoragePaths; set only when exactly two paths were
	 * ordered, and reused only while both roots still hold a system_info file.
	 */
	private static ArrayList<String> sCacheOfUsbStoragePaths = null;
	/**
	 * Each drive root holds this file of Key: Value lines; its Role entry, Master or Slave,
	 * decides the drive's position in the path list.
	 */
	private static final String SYSTEM_INFO_FILENAME = "system_info";
	private static final String KEY_ROLE = "Role";
	private static final String VALUE_MASTER = "Master";
	private static final String VALUE_SLAVE = "Slave";	

    /**
     * True when the track exists in the music folder of either the master or the slave drive, not
     * necessarily both; always false when fewer than two drives are found.
     */
    public static boolean isExistingTrack( String trackFile )
    {
        boolean result = false;

        ArrayList<String> pathArray = getUsbStoragePaths();
        if( pathArray.size() >= 2 )
        {
            String pathA = pathArray.get(0) + "/" + getMusicFolderName() + "/" + trackFile;
            String pathB = pathArray.get(1) + "/" + getMusicFolderName() + "/" + trackFile;
            File a = new File( pathA );
            File b = new File( pathB );
            if( a.exists() || b.exists() )
            	result = true;
        }

        return result;
    }

	/**
	 * Checks each marker folder whose flag is not yet set, and only while DEBUG is true. For
	 * OTG_TEST it also creates UsbDriveA/music and UsbDriveB/music, so the two fake drives from
	 * getUsbStoragePaths have a music folder.
	 */
	public static void checkDevelopMode()
	{
		if (DEBUG)
		{
			if (!DEVELOP_MODE)
			{
				File f = new File(OTG_TEST_PATH);
				if (f.exists())
				{
					Log.d(TAG, "DEVELOP_MODE = true");
					DEVELOP_MODE = true;

					// make required folders
					new File(OTG_TEST_PATH + "/UsbDriveA/" + getMusicFolderName()).mkdirs();
					new File(OTG_TEST_PATH + "/UsbDriveB/" + getMusicFolderName()).mkdirs();
				}
			}

			if (!DEVELOP_SAF_MODE)
			{
				File f = new File(SAF_TEST_PATH);
				if (f.exists())
					DEVELOP_SAF_MODE = true;
			}
			if (!DEVELOP_NON_SAMSUNG_MODE)
			{
				File f = new File(NON_SAMSUNG_TEST_PATH);
				if (f.exists())
					DEVELOP_NON_SAMSUNG_MODE = true;
			}
		}
	}

	/**
	 * Lists tracks on both drives: a non-empty file in the master's music folder counts as synced
	 * when the slave's folder has a file of the same name and exactly the same byte length. For
	 * example, a.mp3 of 4000 bytes on both drives is listed, but 4000 against 3990 is not. The
	 * list is empty with fewer than two drives or an unreadable folder.
	 */
	public static ArrayList<FileListItem> createSyncedFileListArray()
	{
		ArrayList<FileListItem> syncedFileListArray = new ArrayList<FileListItem>();

		ArrayList<String> pathArray = getUsbStoragePaths();
		if (pathArray.size() >= 2)
		{
			String pathA = pathArray.get(0) + "/" + getMusicFolderName();
			String pathB = pathArray.get(1) + "/" + getMusicFolderName();

			// retrieve the list of all audio files in A.
			File a = new File(pathA);
			File aFileList[] = a.listFiles(sMusicFileFilter);

			if (aFileList != null)
			{
				// iterate thru the all A files and find those exist in
				// B(synced).
				for (File af : aFileList)
				{
					long aFileSize = af.length();
					// Directories that pass the name filter and empty files are never reported as
					// synced.
					if (af.isDirectory() || aFileSize == 0)
						continue;

					// check whether af exists in B
					File bf = new File(pathB + "/" + af.getName());
					if (bf.exists())
					{
						long bFileSize = bf.length();
						if (bFileSize == aFileSize)
						{
							// This means both file exists in A and B, so synced.
							FileListItem item = new FileListItem();
							item.mFilename = af.getName();
							item.mFileReferenceA = af;
							item.mFileReferenceB = bf;
							syncedFileListArray.add(item);
						}
					}
				}

				// sort syncedFileListArray
				Collections.sort(syncedFileListArray, FileListItem.sComparator);

			}
		}
		return syncedFileListArray;
	}

    /**
     * Names of music files in the master's music folder whose slave copy is missing or differs in
     * byte length; files that exist only on the slave are never reported. Both folders must exist
     * and be directories, otherwise the list is empty.
     */
    public static ArrayList<String> getUnsyncedFileList()
    {
        ArrayList<String> unsyncedList = new ArrayList<String>();
     
        ArrayList<String> usbStoragePaths = getUsbStoragePaths();
        if( usbStoragePaths.size() >= 2 )
        {
            File a = new File( usbStoragePaths.get(0) + "/" + getMusicFolderName() );
            File b = new File( usbStoragePaths.get(1) + "/" + getMusicFolderName() );
            if( a.exists() && a.isDirectory() && b.exists() && b.isDirectory() )
            {
                File aMusicList[] = a.listFiles( sMusicFileFilter );
                File bMusicList[] = b.listFiles( sMusicFileFilter );
                if( aMusicList != null && bMusicList != null )
                {
                    for( File aMusic : aMusicList )
                    {
                        File bMusic = new File( b.getAbsolutePath() + "/" + aMusic.getName() );
                        // Length is the only content check, so two different files of equal size
                        // count as synced.
                        if( aMusic.exists()==false || bMusic.exists()==false || aMusic.length() != bMusic.length() )
                        {
                        	Log.d(TAG, "getUnsyncedFileList() : " + aMusic.getName());
                            unsyncedList.add( aMusic.getName() );
                        }
                    }
                }
            }
        }

        return unsyncedList;
    }

    /**
     * Sums the byte lengths, on the master drive, of the given names, such as those from
     * getUnsyncedFileList. A name missing there adds 0, so 3 MB and 5 MB files plus a missing one
     * total 8 MB. The result is 0 when fewer than two drives are found.
     */
    public static long getUnsyncedFileListTotalSize( ArrayList<String> unsyncedList )
    {
        long totalSize = 0L;

        ArrayList<String> usbStoragePaths = getUsbStoragePaths();
        if( usbStoragePaths.size() >= 2 )
        {
            File a = new File( usbStoragePaths.get(0) + "/" + getMusicFolderName() );
            if( a.exists() && a.isDirectory() )
            {
                for( String filename : unsyncedList )
                {
                    File f = new File( a.getAbsolutePath() + "/" + filename );
                    if( f.exists() )
                        totalSize += f.length();
                }
            }
        }

        return totalSize;
    }

	public static String getMusicFolderName()
	{
		return "music";
	}

	/**
	 * Compares the text after the last dot, ignoring case, with each supported extension. song.MP3
	 * gives MP3 and true, backup.mp3.bak gives bak and false, and a name with no dot or ending in
	 * a dot gives false.
	 */
	public static boolean isMusicFile(String filename)
	{
		boolean retValue = false;

		int index = filename.lastIndexOf('.');
		if (index != -1)
		{
			String ext = filename.substring(index + 1);
			for (String supportedExt : SUPPORTED_MUSIC_EXTENSIONS)
			{
				if (ext.equalsIgnoreCase(supportedExt))
				{
					retValue = true;
					break;
				}
			}
		}

		return retValue;
	}

	/**
	 * Returns the drive roots with master first and slave second, or an empty list when
	 * Util.isSamsungDevice is false. In develop mode the two test folders are used; otherwise a
	 * still-valid cache is returned, or else the output of df is scanned for mount points. Every
	 * call without a valid cache runs df again.
	 */
	public static ArrayList<String> getUsbStoragePaths()
	{
		ArrayList<String> usbStorageList = new ArrayList<String>();

		if (Util.isSamsungDevice())
		{
			// RUN COMMAND AND DUMP STDOUT
			if (DEVELOP_MODE)
			{
				usbStorageList.add(OTG_TEST_PATH + "/UsbDriveA");
				usbStorageList.add(OTG_TEST_PATH + "/UsbDriveB");
			}
			else
			{
				if (sCacheOfUsbStoragePaths != null && sCacheOfUsbStoragePaths.size() == 2)
				{
					File fileA = new File(sCacheOfUsbStoragePaths.get(0) + "/" + SYSTEM_INFO_FILENAME);
					File fileB = new File(sCacheOfUsbStoragePaths.get(1) + "/" + SYSTEM_INFO_FILENAME);
					if (fileA.exists() && fileB.exists())
					{
						for (String path : sCacheOfUsbStoragePaths)
							Log.d(TAG, "[Cached] getUsbStoragePaths() : " + path);
						// Returns the cached list object itself, so every caller shares the same
						// instance until the cache is replaced.
						return sCacheOfUsbStoragePaths;
					}
				}

				// Cleared first so that a scan that finds no valid pair leaves no stale cache
				// behind.
				sCacheOfUsbStoragePaths = null;
				try
				{
					// Runs df and reads its standard output line by line; any exception is printed
					// and keeps the paths parsed so far.
					Process process = Runtime.getRuntime().exec("df");

					BufferedReader osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));
					try
					{
						String line;
						while ((line = osRes.readLine()) != null)
						{
							{
								// A line is kept when it mentions usb or otg in any case, or
								// contains /storage/ followed by four characters, a hyphen and at
								// least four more, as in /storage/1EDA-1508.
								if (line.toLowerCase(Locale.US).contains("usb") || line.toLowerCase(Locale.US).contains("otg") || line.matches(".*/storage/....-.....*"))
								{
									Log.d(TAG, "matched: [" + line + "]");
									
									// sample line of df command for otg device
									// matched: [/storage/1B8E-1702  7660864 7502336  158528 98% /storage/1B8E-1702 ]  <- Android N device
									// matched: [/dev/block/vold/179:1 7660864 1208496 6452368 16% /storage/1EDA-1508]  <- Android M or lower									
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
									{
										// The path runs up to the next whitespace, for example
										// "/storage/1B8E-1702".
										int index = line.indexOf("/storage/");
										if(index>=0) {
											String path = line.substring(index).split("\\s+")[0];
											usbStorageList.add(path);
										}
									}
									else
									{
										// The last field starting with "/" is the mount point,
										// e.g. "/storage/1EDA-1508" in the sample above.
										String[] dfResult = line.trim().split("\\s+");
										String mountPath = null;
										for (String field : dfResult)
											if (field.startsWith("/"))
												mountPath = field;
										if (mountPath != null)
											usbStorageList.add(mountPath);
									}
								}
							}

						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							osRes.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// The df process is destroyed once its output has been read or reading has
						// failed.
						process.destroy();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Build new list according to role
			ArrayList<String> newList = new ArrayList<String>();

			// read system_info and look for Master
			for (int i = 0; i < usbStorageList.size(); i++)
			{	
				String path = usbStorageList.get(i);
				// A drive without a readable system_info file gets null here and is skipped, so it
				// can reach the result only through the develop-mode copy below.
				HashMap<String, String> systeminfo = getDeviceSysinfo(path + "/" + SYSTEM_INFO_FILENAME);
				if (systeminfo == null)
					continue;
				String roleText = systeminfo.get(KEY_ROLE);
				if (roleText != null && roleText.equals(VALUE_MASTER))
				{
					newList.add( path );
					// Removing the master keeps the slave search below from picking the same path;
					// the break right after makes the shifted indexes harmless.
					usbStorageList.remove(i);
					break; // Master found
				}
			}
			// remain is Slave
			for (int i = 0; i < usbStorageList.size(); i++)
			{
				String path = usbStorageList.get(i);
				HashMap<String, String> systeminfo = getDeviceSysinfo(path + "/" + SYSTEM_INFO_FILENAME);
				if (systeminfo == null)
					continue;
				String role = systeminfo.get(KEY_ROLE);
				if (role != null && role.equals(VALUE_SLAVE))
				{
					newList.add(path);
					usbStorageList.remove(i);
					break; // Slave found
				}
			}

			// copy remain items
			if (DEVELOP_MODE)
				newList.addAll(usbStorageList);
			
			// update cache
			if( newList.size() == 2 )
				sCacheOfUsbStoragePaths = newList;

			// Outside develop mode only a found master and slave survive, so a drive without a
			// role leaves one or zero paths, which callers treat as not connected. In develop
			// mode, test folders without a system_info file are appended in their original order,
			// UsbDriveA then UsbDriveB. Only a list of exactly two is cached.
			usbStorageList = newList;
			for (String path : usbStorageList)
				Log.d(TAG, "getUsbStoragePaths() : " + path);
		}

		return usbStorageList;
	}

	/**
	 * Always 0, 1 or 2, given how getUsbStoragePaths builds its list.
	 */
	public static int getUsbStorageCount()
	{
		ArrayList<String> paths = getUsbStoragePaths();
		return paths.size();
	}

	/**
	 * Deletes with File.delete when the file is directly writable, otherwise through the Storage
	 * Access Framework document that DocumentFileUtil.fromPath finds for the same path. A missing
	 * file is a no-op. The outcome is not returned, and is only logged when no writable document
	 * is found.
	 */
	public static void fileDelete(Context context, String filenamePath) throws IOException
    {
    	sTempContext = context;
    	
        File file = new File( filenamePath );    		
        if( file.exists() )
        {
            if( file.canWrite() )
            {
                file.delete();
            }
            else
            {
                DocumentFile docFile = DocumentFileUtil.fromPath( context, filenamePath );
                if( docFile == null || !docFile.canWrite() )
                {
                    Log.e( TAG, "fileDelete(): docFile.delete() failed! - " + filenamePath );
                }
                else
                {
                    docFile.delete();
                }
            }
        }
    }

	// Usage: final path of the file to be scanned.
	public static void sendMediaScanRequest(Context context, String path)
	{
		// A null context skips the broadcast; otherwise ACTION_MEDIA_SCANNER_SCAN_FILE with a file
		// URI asks the media scanner to index the path.
		if(context!=null)
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Capacity in bytes of the master drive, or of the primary external storage in develop mode;
	 * -1 when fewer than two drives are found.
	 */
	public static long getOTGTotalSize()
	{
		File otg;
		if (DEVELOP_MODE)
		{
			otg = Environment.getExternalStorageDirectory();
			return getTotalBlockSize(otg.getAbsolutePath());
		}
		else
		{
			ArrayList<String> paths = DeviceStorageUtil.getUsbStoragePaths();
			if (paths.size() < 2)
				return -1;

			return getTotalBlockSize( paths.get(0) );
		}
	}

	/**
	 * Free bytes on the master drive, with the same develop-mode and -1 cases as getOTGTotalSize.
	 */
	public static long getOTGAvailableSize()
	{
		File otg;
		if (DEVELOP_MODE)
		{
			otg = Environment.getExternalStorageDirectory();
			return getAvailableBlockSize(otg.getAbsolutePath());
		}
		else
		{
			ArrayList<String> paths = DeviceStorageUtil.getUsbStoragePaths();
			if (paths.size() < 2)
				return -1;

			return getAvailableBlockSize( paths.get(0) );
		}	
	}
	
	/**
	 * Free bytes on the slave drive at index 1, or on primary external storage in develop mode; -1
	 * when fewer than two drives are found.
	 */
	public static long getOTGSlaveAvailableSize()
    {
        File otg;
        if( DEVELOP_MODE )
        {
            otg = Environment.getExternalStorageDirectory();                
            return getAvailableBlockSize( otg.getAbsolutePath() );
        }
        else
        {       
	        ArrayList<String> usbStoragePaths = getUsbStoragePaths();
	        if( usbStoragePaths.size() < 2 )
	            return -1;
	        
	        return getAvailableBlockSize( usbStoragePaths.get(1) );
        }
    }

	/**
	 * Capacity minus free space: for example, 8,000,000 total and 6,000,000 available give
	 * 2,000,000. The result is -1 when either lookup reports -1. Each lookup fetches the drive
	 * list again, so a drive lost in between also yields -1.
	 */
	public static long getOTGUsedSize()
	{
		long totalSize = getOTGTotalSize();
		if (totalSize < 0)
			return -1;

		long availableSize = getOTGAvailableSize();
		if (availableSize < 0)
			return -1;

		return totalSize - availableSize;
	}

	@SuppressWarnings( "deprecation" )
	@TargetApi( 18 )
	private static long getTotalBlockSize( String path )
	{
		// Multiplies StatFs block size by block count. API 18 and later use the long getters;
		// older releases use the int getters, whose results are widened into the long variables
		// before multiplying. So 4096-byte blocks times 2,000,000 blocks give 8,192,000,000
		// without overflow.
		File root = new File( path );
		StatFs stat = new StatFs(root.getPath());
		long blockSize, totalBlocks;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		}
		
		return totalBlocks * blockSize;
	}

	@SuppressWarnings( "deprecation" )
	@TargetApi( 18 )
	private static long getAvailableBlockSize( String path )
	{
		// Same computation with the count of blocks available to the app: 4096 bytes times 1000
		// free blocks gives 4,096,000.
		File root = new File( path );
		StatFs stat = new StatFs(root.getPath());
		long blockSize, availableBlocks;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}

		return availableBlocks * blockSize;
	}

	/**
	 * Splits each trimmed line at its first colon and trims both sides, so ' Role : Master ' maps
	 * Role to Master and 'a:b:c' maps a to b:c. Lines without a colon or with an empty value are
	 * dropped, and a later duplicate key overwrites an earlier one. Returns null only when the
	 * file cannot be opened; a read error part-way returns what was parsed.
	 */
	private static HashMap<String, String> getDeviceSysinfo(String syspath)
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(syspath));
			HashMap<String, String> nodeMap = new HashMap<String, String>();

			String sysinfoLine = "";
			try
			{
				while ((sysinfoLine = reader.readLine()) != null)
				{
					sysinfoLine = sysinfoLine.trim();
					int index = sysinfoLine.indexOf(':');
					if (index != -1)
					{
						String key = sysinfoLine.substring(0, index).trim();
						String value = sysinfoLine.substring(index + 1, sysinfoLine.length()).trim();
						if (value.length() > 0)
							nodeMap.put(key, value);
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return nodeMap;
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "getDeviceSysinfo(): FileNotFound - " + syspath);
			return null;
		}
	}

	/**
	 * Connected means at least two drive paths were found, which takes a full getUsbStoragePaths
	 * lookup.
	 */
	public static boolean isOTGConnected() {
        return (getUsbStorageCount() >= 2);
    }
}
