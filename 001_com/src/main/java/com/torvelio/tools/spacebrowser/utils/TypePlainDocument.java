package com.torvelio.tools.spacebrowser.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 * This class work as ActiveX MaskEdit , i.e. accept as a text inserted string only the defined type
 * of expected as input value , for example it can be only numerical values inserted
 */
public class TypePlainDocument extends PlainDocument {

	private int documentType;
	public static final int DT_INT = 1;
	public static final int DT_LONG = 2;
	public static final int DT_FLOAT = 3;
	public static final int DT_DOUBLE = 4;
	public static final int DT_STRING = 5;
	
	public TypePlainDocument(int docType) {
		super();
		this.documentType = docType;
	}

	/**
	 * Allow only expected as input type of value inserted
	 */
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
		
		// A null string is dropped silently, without the beep.
		if (str == null)
			return;
		// The whole resulting text is checked, so inserting "5" at offset 1 of "12" tests "152".
		if ( !isValid(offset,str) ){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		super.insertString(offset,str,attributes);		
	}

	/** 
	 * @return true if the str can be acceptable text to be added to this
	 */
	private boolean isValid(int offset, String str) throws BadLocationException {
		
		String text = getText(0,getLength());
		String newText = text.substring(0,offset) + str + text.substring(offset,text.length());
		// Empty text passes, but a lone "-" fails to parse, so typing a sign first is rejected.
		if ( newText.length() == 0 )
			return true;
		try{
			// DT_STRING and unknown types accept any text. Only insertions are filtered; removals
			// are never checked.
			switch (this.documentType) {
				case DT_INT:
					new Integer(newText);
					break;
				case DT_LONG:
					new Long(newText);
					break;						
				case DT_FLOAT:
					new Float(newText);
					break;
				case DT_DOUBLE:
					new Double(newText);
					break;
			}
		}
		catch (NumberFormatException nfe){
			return false;
		}
		return true;
	}



}
