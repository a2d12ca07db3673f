/*
 * Adapter handler that passes its PAdapter, key and index unchanged to AbstractAdapterHandler.
 */
package com.torvelio.support;

import com.torvelio.kernel.lrmi.nio.PAdapter;

public class PAdapterHandler extends AbstractAdapterHandler {

    public  PAdapterHandler(PAdapter pAdapter, Long lKey, int handlerIndex)
    {
        super(pAdapter,lKey, handlerIndex);
    }
}
