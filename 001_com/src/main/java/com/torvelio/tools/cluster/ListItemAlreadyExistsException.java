/*
 * Checked exception with an optional message; it adds no fields or behavior.
 */
package com.torvelio.tools.cluster;

public class ListItemAlreadyExistsException extends Exception{
    public ListItemAlreadyExistsException() {
    }
    public ListItemAlreadyExistsException(String msg){
        super(msg);
    }    
}
