/*
 * Static helpers for writing output files, creating directories and listing a class's ancestors.
 */
package com.mileren.tools.generator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GeneratorUtil {

	public static void writeFile(String fileName, String output, boolean overwriteFile)
	throws IOException
	{
		// An existing file is kept unless overwriting is allowed; the output then goes to a
		// sibling, so Foo.gs.xml becomes Foo.gs.xml.new.
		if (new File(fileName).exists() && !overwriteFile)
			fileName += ".new";

		PrintWriter pw = new PrintWriter(new FileWriter(fileName));
		try
		{
			pw.println(output);
			pw.flush();			

		} finally {			
			pw.close();			
		}
	}

	public static void createDirectory(String fileName) {
		File f = new File(fileName);
		if (!f.exists())
		{
			f.mkdirs();				
		}
	}	
	
	
	/**
	 * Walks up from the direct superclass and stops before Object; for C extends B extends A it
	 * returns the names of B, then A.
	 */
	public static List getSuperClasses(Class beanClazz) {
		List superClasses = new ArrayList();
		
		Class c = beanClazz.getSuperclass();
		while (true)
		{
			if (c == Object.class)
				break;

			try
			{
				superClasses.add(c.getName());
			}
			catch (ClassCastException e)
			{
				break;
			}
			c = c.getSuperclass();
		}
		
		return superClasses;
	}
}
