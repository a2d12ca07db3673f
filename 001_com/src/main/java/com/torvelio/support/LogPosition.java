/*
 * Tracks a place in a series of numbered log files, each named by the base name plus a file
 * number. It holds the file number, the offset within that file and a key of the form path#offset.
 * setData counts one record and rebuilds the key, advanceFile moves to the next file, and the
 * parsing constructor turns a saved key back into a position.
 */
package com.torvelio.support;

import com.torvelio.kernel.logfile.LogFileException;

import java.io.File;
import java.util.StringTokenizer;

public class LogPosition  {


	public static final String separator ="#";
	public long offset;
	public Object data;
	public int fileNumber;
	public String positionKey;
	public String filePath;
	public String baseName;
	
	public LogPosition(String baseName) { 
		this.baseName = baseName;
		filePath = baseName+fileNumber;
	}
	
	public LogPosition(String baseName,String baseFile,String positionKey)
	 throws LogFileException{
		this.baseName = baseName;
		// The key is split on '#': the first token is the file path and the second is the offset.
		// The file number is the file name after baseFile, so baseFile "log" and name "log7" give
		// file 7. A non-numeric number or offset throws LogFileException.
		StringTokenizer tokenizer = new StringTokenizer(positionKey, separator);
		File path = new File(tokenizer.nextToken());
		try{
			fileNumber = Integer.parseInt(path.getName().substring(baseFile.length()));	
			offset = Integer.parseInt(tokenizer.nextToken());	
			filePath = path.getPath();	
		}
		catch(NumberFormatException ne){
			 throw new LogFileException("Wrong log possition:"+ positionKey + " Try recreate the space.");
		}
		
		if(!path.exists())
			throw new LogFileException(path + " log file doesn't exists. Try recreate the space.");

	
		if(!path.getName().startsWith(baseFile))
			throw new LogFileException("Wrong log possition: "+offset+"\n"+
					"Current BaseFile is "+baseFile+"\n"+
					"Check property definition of baseFile or try recreate the space.");
			
	}


	public String getPositionKey()
	{
		return positionKey;
	}

	public Object getData()
	{
		return data;
	}
	
		public String toString(){
			return positionKey;
		}



		public long getOffset() {
			return offset;
		}



		public int getFileNumber() {
			return fileNumber;
		}



		public String getFilePath() {
			return filePath;
		}


		public void setData(Object data){
			this.data = data;
			// Offset counts records, so the first setData after construction or advanceFile gives
			// offset 1 and key path#1.
			offset++;
			positionKey = filePath +separator+offset;	
		}
		
		public int advanceFile(){
			offset=0;
			data=null;
			fileNumber++;
			filePath = baseName+fileNumber;
			return fileNumber;
		}
		
		public boolean isSamePosition(LogPosition lp){
			return 	lp.getFileNumber() == fileNumber &&
					lp.getOffset()==offset;
		}

	
}
