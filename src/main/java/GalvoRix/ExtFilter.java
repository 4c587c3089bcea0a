/*
 * Accepts file names whose text after the last dot equals the given extension, ignoring case; a
 * name with no dot is compared as an empty extension.
 */
package GalvoRix;

import java.io.File;
import java.io.FilenameFilter;

public class ExtFilter implements FilenameFilter{
	private String Extension;

	public ExtFilter(String Extension)
	{
		this.Extension=Extension;
	}

	public boolean accept(File dir, String filename)
	{
		int Pos=filename.lastIndexOf(".");
		String Ext="";
		if ( Pos >= 0 )
		{
			Ext=filename.substring(Pos+1);
		}

		String UpperExtension = Extension.toUpperCase();
		String UpperExt = Ext.toUpperCase();

		return (UpperExtension.equals(UpperExt));
	}

}
