/*
 * Accepts visible files whose extension begins with the given one, ignoring case, and visible
 * directories that hold at least one accepted entry at any depth.
 */
package GalvoRix;

import java.io.File;
import java.io.FileFilter;

public class BrowseFilter implements FileFilter
{
	String Extension;
	public BrowseFilter(String Extension)
	{
		this.Extension=Extension.toUpperCase();
	}

	@Override
	public boolean accept(File FileToTest)
	{
		boolean Accepted=false;
		if (!FileToTest.isHidden())
		{
			if (FileToTest.isDirectory())
			{
				// Recurses with this same filter, so a directory that is empty, yields null or
				// holds nothing accepted is rejected.
				File[] Files = FileToTest.listFiles(this);

				if (Files != null && Files.length > 0)
				{
					Accepted = true;
				}
			}
			else
			{
				Accepted = CmpExt(FileToTest.getName());
			}
		}
		return Accepted;
	}

	boolean CmpExt(String Name)
	{
		boolean Matches=false;
		int Pos=Name.lastIndexOf(".");
		if ( Pos >= 0 )
		{
			String Ext = Name.substring(Pos + 1).toUpperCase();
			// A longer extension is cut to the filter's length first, so filter "TX" matches a
			// name ending ".txt".
			if (Ext.length()>Extension.length())
			{Ext=Ext.substring(0,Extension.length());}
			if (Ext.equals(Extension))
			{Matches=true;}
		}
		return Matches;
	}
}
