/*
 * Plain class with no superclass or behaviour, holding only a serialization constant.
 */
package com.torvelio.tools.general;

public class GSCheckBox {
    public static final long serialVersionUID = 0L;
}
