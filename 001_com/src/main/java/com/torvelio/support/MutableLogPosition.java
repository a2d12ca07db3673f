/*
 * A LogPosition whose file number and offset can be set directly. Neither setter rebuilds filePath
 * or positionKey.
 */
package com.torvelio.support;

public class MutableLogPosition extends LogPosition
{

public MutableLogPosition(String baseName){
	super(baseName);
}

public void setFileNumber(int fileNumber){
	this.fileNumber = fileNumber;
}


public void setOffset(int offset){
	this.offset=offset;
}

}
