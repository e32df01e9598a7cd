package com.lanronia.sqleditor.core.framework.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * Provides line number information for a file.
 */
public class FileLineNumberProvider
{   
	/** Line delimiters. */
	private static final char[] SIMPLE_LINE_DELIMITERS = {'\r','\n'};
	
	/** util. */
	private static final String CHARSET_UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	/** The file. */
	private IFile fFile;
	
	/** The line ends, marking the position of each line end in the file */
	private int[] fLineEnds;
	
	/**
	 * Nothing is read here. computeLineEnds must be called before lookups mean anything, and again
	 * after the file changes.
	 */
	public FileLineNumberProvider(IFile sqlFile)
	{
		fFile = sqlFile;
	}
	
	
	/** 
	 * 
	 * Returns the line number of the given position in the file.
	 * The first line has number <code>1</code>.
	 *
	 * @param position the position
	 * @return the corresponding line number
	 */
	public int getLineNumber(int position) 
	{
		// Until computeLineEnds has run, every position reports line 1.
		if (fLineEnds == null)
		{
			return 1;
		}
			
		int left= 0;
		int right= fLineEnds.length - 1;		
		
		if (right == -1)
		{
			return 1;
		}
		
		int line= left;
		
		// This is a binary search over line-end offsets. An offset equal to a line end belongs to
		// that line, so a delimiter counts as part of the line it ends.
		while (left <= right) 
		{
			
			line= left + (right - left) / 2;
			int lineEnd= fLineEnds[line];
			
			if (position < lineEnd)
			{
				right= line - 1;
			}
			else if (position > lineEnd)
			{
				left= line + 1;
			}
			else
			{
				return line + 1;
			}
		}
		
		// With no exact hit, line holds the last probed index. Example: with ends {5, 12},
		// position 8 stops at index 1; 8 < 12 gives line 2. Position 20 gives 20 > 12, so line 3.
		if (position < fLineEnds[line])
		{
			return line + 1;
		}
		
		return line + 2;
	}
	
	
	/**
	 * Fills the line-ends array by moving character by character through the file contents.
	 * A UTF-8 byte order mark is skipped before reading.
	 */
	public void computeLineEnds() throws CoreException 
	{
		
		InputStream contentStream = fFile.getContents();
		Reader in= null;
		
		try
		{			
		    String encoding = fFile.getCharset();
		    
		    boolean fHasBOM = false;
		    
		    IContentDescription description = fFile.getContentDescription();
			
			if (description != null && description
					.getProperty(IContentDescription.BYTE_ORDER_MARK) != null) fHasBOM = true; 
			
			// The UTF-8 BOM bytes are consumed before decoding so they don't become a character
			// and shift every offset by one. A stream that ends inside the BOM raises IOException,
			// which is reported as CoreException.
			if (fHasBOM && CHARSET_UTF_8.equals(encoding)) 
			{
				for(int n = 0; n < IContentDescription.BOM_UTF_8.length;)
				{
					int read = contentStream.read(new byte[IContentDescription.BOM_UTF_8.length]);
					
					if (read == -1)
					{
						throw new IOException();
					}
					
					n += read;
				}
			}
			

			in = new BufferedReader(new InputStreamReader(contentStream, encoding));
			List<Integer> lineEndsList = new ArrayList<Integer>();
			
			int n = in.read();
			
			int i = 0;
			
			while (n > 0) 
			{
				boolean readOn = true;
				if(n == SIMPLE_LINE_DELIMITERS[0])
				{
					n = in.read();
					// For CRLF the CR offset is recorded and i is stepped over the LF. Example:
					// "ab\r\ncd" gives end 2, and 'c' gets offset 4.
					if(n == SIMPLE_LINE_DELIMITERS[1])
					{
						lineEndsList.add(i);
						i++;
					}
					else
					{
						// a lone CR: the character already read is processed next
						lineEndsList.add(i);
						i++;
						readOn = false;
					}
				}
				else if(n == SIMPLE_LINE_DELIMITERS[1])
				{
					lineEndsList.add(i);
				}
				
				if(readOn)
				{
					n = in.read();
					i++;
				}
				
			}
			
			fLineEnds = new int[lineEndsList.size()];
			
			for(int j = 0; j < lineEndsList.size(); j++)
			{
				fLineEnds[j] = lineEndsList.get(j);
			}

		}

		catch (IOException x) 
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.lanronia.sqleditor.core", 0,	//$NON-NLS-1$
					"Failed to access or read underlying storage", x)); //$NON-NLS-1$
		}
		
		finally
		{
			try 
			{
				// Closing the reader also closes the content stream. The raw stream is closed
				// directly only when the reader was never built. Close failures are ignored.
				if (in != null)
				{
					in.close();
				}
				else
				{
					contentStream.close();
				}
			} 
			catch (IOException x) { }
		}
	
	}
}
