/*
 * Accepts file names that end in a dot plus any registered extension; matching is case-sensitive,
 * so txt accepts a.txt but not a.TXT.
 */
package COM.AldeNo.Apps;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    private String[] mExtensions = null ;
    public ExtensionFilter( String Extension ) {
	mExtensions = new String[1] ;
	mExtensions[0] = "." + Extension ;  
    }
    @Override
    public boolean accept( File Dir, String FileName) {
	for( int index = 0 ; index < mExtensions.length ; index++ ) {
	    if( FileName.endsWith( mExtensions[index] ))  return true; 
	}
	return false;
    }
    /**
     * Each call copies the array into one that is one slot longer; duplicate extensions are kept.
     */
    public void AddExtension( String Extension ) {
	String[] NewExtensions = new String[ mExtensions.length + 1 ] ;
	int index = 0 ;
	for( ; index < mExtensions.length ; index++ ) {
	    NewExtensions[index] = mExtensions[index] ;
	}
	NewExtensions[index] = "." + Extension ;
	mExtensions = NewExtensions ;
    }
}
