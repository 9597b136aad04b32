package COM.AldeNo.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/* Provide file copying methods.
 */
public final class FileCopy 
{
	/**
	 * Utility class - all methods are static
	 */
	private FileCopy() {} 

	private static Log log  = LogFactory.getLog("com.fatwire.logging.cs.install");
	private static String classID = "FileCopy";


	/**
	 * Copies an entire directory
	 * @param srcFile path of the file to copy, could be directory or file
	 * @param destFile path of the file's destination, could be directory or file
	 */
	public static void copyDir( File srcFile, File destFile ) throws IOException
	{ copyFiles( srcFile, destFile, "", false ); }

	/**
	 * Copies an entire directory
	 * @param srcPathName path of the file to copy, could be directory or file
	 * @param destPathName path of the file's destination, could be directory or file
	 */
	public static void copyDir( String srcPathName, String destPathName ) throws IOException
	{ copyFiles( srcPathName, destPathName, "", false ); }

	/**
	 * Copies an entire directory
	 * @param srcDir path of the file or directory to copy
	 * @param destDir path of the destination directory
	 */
	public static void copyDir( File srcDir, File destDir, String startDir ) throws IOException
	{ copyFiles( srcDir, destDir, startDir, false ); }

	/**
	 * Copies an entire directory
	 * @param srcPathName path of the directory to copy
	 * @param destPathName path of the destination directory
	 */
	public static void copyDir( String srcPathName, String destPathName, String startDir) throws IOException
	{ copyFiles( srcPathName, destPathName, startDir, false ); }

	/**
	 * Copies entire directory tree (all files and directories in it).
	 * @param srcFile path of the directory to copy
	 * @param destFile path of the destination directory
	 */
	public static void copyDirTree( File srcFile, File destFile, String startDir ) throws IOException
	{ copyFiles( srcFile, destFile, startDir, true ); }

	/**
	 * Copies entire directory tree (all files and directories in it).
	 * @param srcPathName path of the directory to copy
	 * @param destPathName path of the destination directory
	 */
	public static void copyDirTree( String srcPathName, String destPathName, String startDir ) throws IOException
	{ copyFiles( srcPathName, destPathName, startDir, true ); }

	/**
	 * Copies entire directory tree (all files and directories in it).
	 * @param srcFile path of the directory to copy
	 * @param destFile path of the destination directory
	 */
	public static void copyDirTree( File srcFile, File destFile ) throws IOException
	{ copyFiles( srcFile, destFile, "", true ); }

	/**
	 * Copies entire directory tree (all files and directories in it).
	 * @param srcPathName path of the directory to copy
	 * @param destPathName path of the destination directory
	 */
	public static void copyDirTree( String srcPathName, String destPathName ) throws IOException
	{ copyFiles( srcPathName, destPathName, "", true ); }

	/**
	 * Copy one directory to another. The source could be a file. if 
	 * the source is a file, copy it to the destination property.
	 * If destination is a directory, will copy to the directory with the similar naming.
	 * Overwrites a file if it exists at destination path.
	 * @param srcPathName path of the file or directory to copy
	 * @param destPathName destination to which the directory/file will be copied
	 * @param copyRecursive specifies whether to copy directories recursively
	 */
	public static void copyFiles( String srcPathName, String destPathName, String startDir, boolean copyRecursive ) throws IOException
	{
	    copyFiles( new File ( srcPathName ), new File( destPathName ), startDir, copyRecursive );
	}

	/**
	 * Copy one directory to another. The source could be a file. if 
	 * the source is a file, copy it to the destination property.
	 * If destination is a directory, will copy to the directory with the similar naming.
	 * Overwrites a file if it exists at destination path.
	 * @param srcFile path of the file or directory to copy
	 * @param destFile destination to which the directory/file will be copied
	 * @param copyRecursive specifies whether to copy directories recursively
	 */
	public static void copyFiles( File srcFile, File destFile, String startDir, boolean copyRecursive ) throws IOException
	{
		// Both checks run before anything is created at the destination.
		if ( ! srcFile.exists() )
			throw new IOException( "Specified source file is not found: " + srcFile );

		if (! srcFile.canRead() )
			throw new IOException( "Specified source file is unreadable: " + srcFile );

		if ( srcFile.isFile() )
		{
			// If the destination is an existing directory, the file is copied into it under its
			// own name. An existing destination file is overwritten.
			if ( ! destFile.exists() )
			{
				// parent() falls back to the root or the working directory when the path has no
				// parent. mkdirs creates every missing level.
				File parentDirectory = parent( destFile );
				if ( ! parentDirectory.exists() )
					parentDirectory.mkdirs();
			}
			else if ( destFile.isDirectory() )
				destFile = new File( destFile + File.separator + srcFile.getName() );
		}
		else if ( srcFile.isDirectory() )
		{
			if ( destFile.isFile() )
				throw ( new IOException( "Can't copy a directory " + srcFile + " into a file " + destFile ));
			/**
				handle the case where srcFile contains recursive directory structure.
				we have to make sure for each directory path there is 
					directory at corresponding destFile subtree
					copy each file from this directory into corresponding directory at destFile 
			*/
				// startDir is the portion of excessive path we need to delete
				// example:
				// srcFile = /cs/installs/products/contentserver/server/builds/10531/oaspix/admin/ContentServer
				// destFile = /cs/installs/products/contentserver/server/builds/10531/install
				// we only want destFile to contain subdirectory structure
				// starting from ContentServer to, so startDir = /xxx/oaspix/admin/ContentServer/((ContentServer)(xxx/oaspix))
				// then destFile = /cs/installs/products/contentserver/server/builds/10531/install/ContentServer
				// but to be truly generic we will never assume it is starting with ContentServer dir,
				// it can be any excessive directory chain.
			String srcDir = srcFile.toString();
			String Start = "";
			if( startDir.length() > 0 ){Start = startDir;}
			Start = Start.toLowerCase();srcDir = srcDir.toLowerCase();
			// startDir is matched case-insensitively. The tail is taken from the source path as it
			// is, so directories created at the destination keep the source's case.
			int indexStartDir = srcDir.indexOf(Start);
			if( startDir.length() > 0 && indexStartDir < 0)
				 throw ( new IOException( "Internal Error: Speficied startDir was not found: " + srcFile +
									" " + startDir ));

			if( startDir.length() > 0 )
			{
				String destStrg = destFile.toString();
				String sepr = "";
				char srcStartChar = '0', destEndChar;						
				// srcStartChar stays '0' when startDir ends the source path. A separator is then
				// added and the tail is empty.
				if( indexStartDir + startDir.length() < srcDir.length() )
				   srcStartChar = srcDir.charAt( indexStartDir + startDir.length() );
				destEndChar = destStrg.charAt( destStrg.length() -1 );
			
							// if separator does not exist on both sides,
							// then compose one
				if( destEndChar != File.separatorChar && srcStartChar != File.separatorChar){ 
					sepr = "" + File.separatorChar;
				}

				// Example: source /a/Admin/CS/x, startDir "admin", destination /out. The tail
				// after "admin" is "/CS/x", giving /out/CS/x. With startDir "admin/" the tail is
				// "CS/x", a separator is added, and the result is the same.
				destFile = new File( destFile.toString() + sepr +
							srcFile.toString().substring(indexStartDir + startDir.length()));
			}

			// mkdirs builds every missing level of the destination directory.
			if ( ! destFile.exists() )
				destFile.mkdirs();
		}
		if ( srcFile.isFile() )
			copyFile( srcFile, destFile );
		else if( srcFile.isDirectory() )
		{
			String[] fiilesList = srcFile.list();
			for( int i = 0; i < fiilesList.length; i++ )
			{
				String fileFromSourceDir = fiilesList[i];
				String srcFileName = srcFile + File.separator + fileFromSourceDir;
				String fileForDestination = destFile + File.separator + fileFromSourceDir;
				// Subdirectories recurse only when copyRecursive is set. They always recurse with
				// an empty startDir, since trimming was already applied at this level.
				if ( ( new File( srcFileName ) ).isDirectory() && copyRecursive )
					copyFiles( new File( srcFileName), new File( fileForDestination ), "", copyRecursive );
				else if ( ! ( new File( srcFileName ) ).isDirectory() )
					copyFile( new File( srcFileName ), new File( fileForDestination ));
			}
		}
	}

	/* Copies one file from srcFile to destFile
	 * @param srcFile path of the file to copy
	 * @param destFile destination to which the file will be copied
	 */
	private static void copyFile( File srcFile, File destFile ) throws IOException
	{
		boolean isCopied = false;
		FileChannel destChannel = null;
		FileChannel srcChannel = null;

		try
		{
			// larger files are copied with FileUtils below
			long safeLimit = 102400000L;
			srcChannel = (new FileInputStream( srcFile )).getChannel();
			long srcSize = srcChannel.size();
			// Files up to 102,400,000 bytes are copied in one transferFrom call. Larger ones skip
			// the channels and fall through to FileUtils.copyFile below.
			if ( srcSize <= safeLimit )
			{
				destChannel = (new FileOutputStream( destFile )).getChannel();
				destChannel.transferFrom( srcChannel, 0, srcChannel.size() );
				isCopied = true;
			}
		}
		finally
		{
			// Closing each channel also closes the stream it came from. Both are closed before any
			// fallback copy reopens the files.
			if ( srcChannel != null )
				srcChannel.close();
			if ( destChannel != null )
				destChannel.close();
		}

		if ( ! isCopied )
		{
			log.warn( classID + ".copyFiles: Size of the file is more than 100 MB. If this file is war file (or part of the war file) then upgrade could fail later. We are just trying to upgrade" );
			log.info( classID + ".copyFiles: Copying a large file so it may take few minutes. wait!!!" );
			FileUtils.copyFile( srcFile, destFile );
		}

	}

    /**
     * Non-recursive copy with no startDir trimming.
     */
    public static void copy (File srcFile, File destFile) throws IOException {
		copyDir( srcFile, destFile);
	}

	private static File parent( File f )
	{
	    String dir = f.getParent();
	 
	    // The path has no parent. An absolute path maps to the root; a relative one such as
	    // "a.txt" maps to the working directory.
	    if( null == dir )
	    {
		if( f.isAbsolute() )
		    return new File( File.separator );
		else
		    return new File
			( System.getProperty("user.dir") );
	    }
	    
	    return new File( dir );
	}
}
