package GalvoRix;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches the extension exactly, ignoring case; a name with no dot has an empty extension.
 */
public class ExtFilter implements FilenameFilter{
	private String Extention;

	public ExtFilter(String Extention)
	{
		this.Extention=Extention;
	}

	public boolean accept(File dir, String filename)
	{
		int Pos=filename.lastIndexOf(".");
		String Ext="";
		if ( Pos >= 0 )
		{
			Ext=filename.substring(Pos+1);
		}

		String UpperExtention = Extention.toUpperCase();
		String UpperExt = Ext.toUpperCase();

		return (UpperExtention.equals(UpperExt));
	}

}
