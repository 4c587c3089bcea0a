/*
 * Copies a file through NIO channels, and moves the plain files of one directory into another by
 * copying each and deleting the source only after its copy succeeds. Failures are printed and
 * reported through return values, never thrown.
 */
package GalvoRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;

public class Files
{
	/**
	 * Returns true only when every byte of Src reached Dst; any open or transfer failure prints a
	 * stack trace and returns false.
	 */
	public static boolean CopyFile(File Src, File Dst)
	{
		boolean ReturnValue = true;
		FileChannel InChannel = null;
		FileChannel OutChannel;
		try
		{
			InChannel = new FileInputStream(Src).getChannel();
			OutChannel = new FileOutputStream(Dst).getChannel();
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			// If Src opened but Dst did not, the input channel is closed here, since the finally
			// block below is not reached on this path.
			if (InChannel != null)
				try { InChannel.close(); } catch (IOException e) { }
			return false;
		}

		try
		{
			// One transferTo call copies at most the count requested and can copy less, so it is
			// repeated from where the last one stopped until the whole file is copied.
			long Size = InChannel.size();
			long Done = 0;
			long Step;
			// The loop also stops on a zero-byte step, so a copy that ends short yields false
			// instead of looping forever.
			while ((Done < Size) && ((Step = InChannel.transferTo(Done, Size - Done, OutChannel)) > 0))
				Done += Step;
			ReturnValue = Done == Size;
		}
		catch (IllegalArgumentException iae)
		{
			iae.printStackTrace();
			ReturnValue=false;
		}
		catch (NonReadableChannelException nrce)
		{
			nrce.printStackTrace();
			ReturnValue=false;
		}
		catch (NonWritableChannelException nwce)
		{
			nwce.printStackTrace();
			ReturnValue=false;
		}
		catch (ClosedByInterruptException cie)
		{
			cie.printStackTrace();
			ReturnValue=false;
		}
		catch (AsynchronousCloseException ace)
		{
			ace.printStackTrace();
			ReturnValue=false;
		}
		catch (ClosedChannelException cce)
		{
			cce.printStackTrace();
			ReturnValue=false;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			ReturnValue=false;
		}
		finally
		{
			if (InChannel != null)
			{
				try
				{
					InChannel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (OutChannel != null)
			{
				try
				{
					OutChannel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return ReturnValue;
	}

	/**
	 * Returns the number of files moved, or 0 when DirIn is not a directory or DirOut cannot be
	 * made one; subdirectories are skipped and a failed copy leaves its source in place.
	 */
	public static int MoveDir(File DirIn, File DirOut)
	{
		int Result=0;
		int Moved=0;
		if (DirIn.isDirectory())
		{DirOut.mkdir();
			if (DirOut.isDirectory())
			{
				File[] InFiles=DirIn.listFiles();
				for (int i=0; i<InFiles.length; i++)
				{
					File InFile=InFiles[i];
					if (InFile.isFile())
					{
						String Name=InFile.getName();
						File OutFile = new File (DirOut,Name);
						if (CopyFile(InFile,OutFile))
						{
							InFile.delete();
							Moved++;
						}
					}
				}
				Result=Moved;
			}
		}
		return Result;
	}
}
