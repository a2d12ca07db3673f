/*
 * Pairs display text with an integer, so a combo box shows the text while callers read the number
 * back.
 */
package com.torvelio.tools.spacebrowser.utils;

public class ComboItemWrapper
{
	 private String descr;
	 private int value;
	 
     public ComboItemWrapper(String str, int val )
     {
         descr = str;
         value = val;
     }
     public String toString() 
     { 
            return descr; 
     }
     public int getValue() 
     { 
            return value; 
     }
}
