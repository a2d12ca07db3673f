package com.torvelio.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * <code>TextFileEditor</code> used for read or modify the original xml/txt files.
 * This implemetation used StringBuffer for save/load original content.
 */
public class TextFileEditor
{
    /** path of the edited file */
    private String path;
    /** content file at path */
    private StringBuffer content;

    /**
     * Constract new text file editor
     * @param path string to original file
     */
    public TextFileEditor( String path ) throws IOException
    {
	this.path = path;
	
	content = new StringBuffer();
	
	// Reads the whole file into memory one char at a time, using the platform default charset.
	InputStreamReader isr=
	    new InputStreamReader(new FileInputStream( path ));

	int ch;
	while ((ch = isr.read()) != -1)
            content.append( (char)ch);
        
	isr.close();
    }


  /**
   * Copy list of files(String array) to directory .
   * @param filePathArr list of "files path ".length>0.
   * @param toDir target directory.
   */
  public static void copyFilesTo( String[] filePathArr, String toDir)
  throws IOException
  {
      String fileName = null;
      BufferedInputStream in;
      BufferedOutputStream out;
      int ch;
           
      for( int i=0;i < filePathArr.length;i++ )
      {
	  // The substring keeps the leading "/", so toDir is joined to it directly. A path with no "/"
	  // throws StringIndexOutOfBoundsException.
	  fileName = filePathArr[i].substring( filePathArr[i].lastIndexOf( "/" ) );

	  in = new BufferedInputStream(new FileInputStream( filePathArr[i] ));
	  out = new BufferedOutputStream(new FileOutputStream( toDir+fileName ) );
	  while( (ch=in.read()) != -1 )
	      out.write(ch);

	  out.flush();
	  out.close();
	  in.close();
      }
  }

  /**
   * Copy one file to another.
   * @param from source file path.
   * @param to target file path.
   */
  public static void copyFile( String from, String to)
  throws IOException, FileNotFoundException
  {
      BufferedInputStream in;
      BufferedOutputStream out;
      int ch;

      in = new BufferedInputStream(new FileInputStream( from ));
      out = new BufferedOutputStream(new FileOutputStream( to ) );
      while( (ch=in.read()) != -1 )
	  out.write(ch);

      out.flush();
      out.close();
      in.close();
      
  }

    /**
     * Searches the occurrence of the specified String (search) and replaces it with
     * the specified String (replace).
     * 
     * @param search this String will be replaced.
     * @param replace the new String.
     */
    public void replaceAll(String search, String replace)
    throws IOException
    {
	int pos = 0;
	String strPat=null;
	
	// tmp is refreshed after each replacement so indexOf searches the current content. pos moves
	// past the inserted text, so a replacement that contains search is not matched again.
	String tmp=content.toString();
	// search all occurrence the search string in the text
	while( (pos=tmp.indexOf( search, pos)) != -1)
	{
	    tmp=content.
		replace(pos, pos+search.length(), replace).toString();
	    pos += replace.length();
	}
    }

    /**
     * Searches from  occurrence of the specified String (search)
     * and replaces it with the specified String (replace).
     * 
     * @param search this String will be replaced.
     * @param replace the new String.
     * @param from start from this occurrence
     * @param onlyOne if true - replace only one occurrence from the pecifed "FROM" place.
     */
    public void replaceFrom(String search, String replace,
			    int from, boolean onlyOne)
    throws IOException
    {
	// Occurrences are counted from 1, so any from of 1 or less starts at the first one. With
	// onlyOne, only the from-th occurrence is replaced.
	int pos = 0, occurrCount =1;
	String strPat=null;
	
	if( from <= 0 )  from =0;

	String tmp=content.toString();
	// search all occurrence the search string in the text
	while( (pos=tmp.indexOf( search, pos)) != -1)
	{
	    if( occurrCount >= from)
	    {
		tmp=content.
		    replace(pos, pos+search.length(), replace).toString();
		if(onlyOne) break;
		pos += replace.length();
	    }
	    else
		pos += search.length();
	    occurrCount++;
	}
    }

    /**
     * path lists element names separated by dots, e.g. "a.b.c". Each name is found as "<name>"
     * after the previous match, and only the text between the last element's tags is replaced.
     * Tags with attributes do not match "name>". Nothing is replaced when the last element's
     * closing tag comes after its parent's.
     */
    public void replaceXmlElement(final String path, final String replace)
    {
	StringTokenizer tokenizer= new StringTokenizer(path,".");
	String tmp = content.toString();
	int from = 0;
	String elem = null;
	String prevElem = null;
	
	while( ( from =
	    tmp.indexOf((elem=tokenizer.nextToken())+">", from)) != -1 )
	{
	    // if no our tag found, try to search next occurrence
	    while( ! tmp.substring(from-1, from).equals("<") )
	    {
		if( (from = tmp.indexOf(elem+">", from+1)) == -1)
		    break;
	    }
	    
	    if(tokenizer.hasMoreTokens())
		prevElem = elem;

	    // stop search by last word
	    if( ! tokenizer.hasMoreTokens())
	    {		
		if( prevElem != null &&
		    tmp.indexOf("</"+elem, from) >
		    tmp.indexOf("</"+prevElem, from))
		    break;
									
		content.replace(from+elem.length()+1,
				tmp.indexOf("</"+elem, from),
				replace);
		break;
	    }
	}
    }
    
    /**
     * Save content to path file.
     */
    public void save() throws FileNotFoundException
    {
	// println adds a line separator, so every load and save cycle appends one at the end.
	PrintStream ps = new PrintStream(new FileOutputStream( path ));
	ps.println( content.toString() );
	ps.flush();
	ps.close();
    }

    /**
     * Deletes files and subdirectories, then path itself. A directory named exclude at any depth
     * is kept (case-insensitive match); its parents then stay too, because delete fails on a
     * non-empty directory and the result is ignored. A path that is not a directory is left
     * untouched.
     */
    public static  void deleteDirectory(String path, String exclude)
    {
	File pathFile = new File(path);
	File[] files = pathFile.listFiles();

	if (files == null)
	    return;

	for (int i = 0; i < files.length; i++)
	{
	    if (files[i].isFile())
	    {
		files[i].delete();
	    } else {
		if( ( exclude == null ) ||
		      !( files[i].getPath().equalsIgnoreCase(pathFile + File.separator + exclude) )) 
			  deleteDirectory(files[i].getPath(), exclude);
	    }
	}

	pathFile.delete();
    }    
}
