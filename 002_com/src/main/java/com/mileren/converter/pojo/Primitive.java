package com.mileren.converter.pojo;

import com.mileren.converter.ConversionException;

/**
 * A Wrapper for java primitive values.
 */
public final class Primitive
{ 
    /**
     * The primitive value wrapped in an Object
     */
    private Object value;
    

    /**
     * 
     * @param type the primitive type
     * @param value the String representation of the primitive value
     */
    public Primitive( Class type, String value)
    {
        // int.class.getName() is "int", which matches the names the String constructor checks.
        this( type.getName(), value);  
    }
    
    /**
     * 
     * @param type a String representation of the primitive type
     * @param value the String representation of the primitive value
     */
    public Primitive( String type, String value)
    {
        // A null value is rejected before the type is checked.
        if(value == null)
            throw new ConversionException( "value can not be null.");
        // The type must be the exact primitive name, such as "int" and not "java.lang.Integer".
        // Wrapper names reach the final else and throw.
        if( type.equals( boolean.class.getName()))
        {
            // Any text other than "true" in any case gives false, so "yes" becomes false.
            this.value = Boolean.parseBoolean(value);
        }
        else if( type.equals( byte.class.getName()))
        {
         // Text that does not parse, or is out of range, throws NumberFormatException rather than
         // ConversionException; for byte, "128" fails.
         this.value =  Byte.valueOf(Byte.parseByte(value));      
        }
        else if( type.equals( short.class.getName()))
        {
            this.value = Short.valueOf(Short.parseShort(value));      
        }
        else if( type.equals( char.class.getName()))
        {
            // Only the first character is used, so "abc" gives 'a'. An empty string throws
            // StringIndexOutOfBoundsException.
            this.value = Character.valueOf(value.charAt(0));       
        }
        else if( type.equals( int.class.getName()))
        {
            this.value = Integer.valueOf(Integer.parseInt(value));
        }
        else if( type.equals( long.class.getName()))
        {
            this.value = Long.valueOf(Long.parseLong(value)); 
        }
        else if( type.equals( float.class.getName()))
        {
            this.value =Float.valueOf(Float.parseFloat(value));    
        }
        else if( type.equals( double.class.getName()))
        {
            this.value = Double.valueOf(Double.parseDouble(value));
        }else{
            throw new ConversionException(
            "The null value type class must be one of the following primitive " +
            "types : boolean; byte; short; char; int; long; float; or double. " +
            "Previously, it was : " + type);
        }
    }
    
    
    /**
     * @return the primitive value as an Object.
     */
    public Object getValue()
    {
        return value;
    }
}
