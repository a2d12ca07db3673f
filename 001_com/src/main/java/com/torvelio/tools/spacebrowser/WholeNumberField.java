package com.torvelio.tools.spacebrowser;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField that is restricted to accept only whole numbers
 * as input (or decimal numbers if not integer-only); commas are
 * silently dropped.
 *  
 */

public class WholeNumberField 
	extends JTextField 
{
	private static Toolkit toolkit;
	/**
	 * Per field: parsing follows this field's own integerOnly.
	 */
	private NumberFormat integerFormatter;
	private boolean integerOnly;

	public WholeNumberField(boolean integerOnly) 
	{
		this.integerOnly = integerOnly;
		// Locale.US means '.' is the decimal separator and ',' the grouping separator, which
		// matches what the document filter accepts and drops.
		integerFormatter = NumberFormat.getNumberInstance(Locale.US);
		integerFormatter.setParseIntegerOnly(integerOnly);
		if (integerOnly) integerFormatter.setMaximumFractionDigits(0);
		toolkit = Toolkit.getDefaultToolkit();	
	}
	
	public WholeNumberField() 
	{
		this(true);
	}
	
	//Return a float initialized from the field's text box.
	// If the text is empty or invalid, beep and return 0.
	public float getValueFloat() 
	{
		float retVal = 0.0f;
		try {
			// Parsing stops at the first character it cannot use; with integer-only parsing,
			// "12.5" yields 12.
			retVal = integerFormatter.parse(getText()).floatValue();
		} catch (ParseException e) {
			toolkit.beep();
		}
		return retVal;
	}
	
	public int getValueInt() 
	{
		int retVal = 0;
		try {
			retVal = integerFormatter.parse(getText()).intValue();
		} catch (ParseException e) {
			toolkit.beep();		
		}
		return retVal;
	}

	public void setValueInt(int value) 
	{
		// Formatting adds grouping, e.g. 1234567 becomes "1,234,567", but the document drops the
		// commas, so the field shows "1234567".
		setText(integerFormatter.format(value));
	}
	

	public void setValueFloat(float value) 
	{
		setText(integerFormatter.format(value));
	}
	
	public Document createDefaultModel() 
	{
		// JTextField's constructor calls this before integerOnly is assigned, which is why the
		// document reads integerOnly on each insert rather than at creation.
		return new WholeNumberDocument();
	}

	protected class WholeNumberDocument extends PlainDocument 
	{
		public WholeNumberDocument() {}

		public void insertString(int offs, String str, AttributeSet a) 
			throws BadLocationException 
			{
				if (str == null) 
				{
					return;
				}

				//Find the invalid characters.
				char[] input = str.toCharArray();
				char[] validInput = new char[input.length];
				int j = 0;
				for (int i = 0; i < input.length; i++) 
				{
					// '.' is kept only when decimals are allowed; commas are dropped without a
					// beep, and any other character beeps and is dropped.
					if ((Character.isDigit(input[i])) 
					|| ((input[i] == '.') && (!integerOnly)))
					{
						validInput[j++] = input[i];
					}
					else if (input[i] == ',');
					else toolkit.beep();
				}
				//Insert the valid characters.
				super.insertString(offs, new String(validInput, 0, j), a);
			}
	}
}
