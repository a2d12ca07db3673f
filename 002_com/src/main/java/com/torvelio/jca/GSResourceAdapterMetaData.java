/*
 * Reports fixed adapter metadata: each method returns a constant, and the class holds no state.
 */
package com.torvelio.jca;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * The MetaData information of MileRen
 */
public class GSResourceAdapterMetaData
        implements ResourceAdapterMetaData {

    public GSResourceAdapterMetaData() {
    }

    public String getAdapterVersion() {
        return "6.0";
    }

    public String getAdapterVendorName() {
        return "MileRen";
    }

    public String getAdapterName() {
        return "MileRen JCA";
    }

    public String getAdapterShortDescription() {
        return "MileRen JCA";
    }

    public String getSpecVersion() {
        return "1.0";
    }

    public String[] getInteractionSpecsSupported() {
        return new String[] {"1.0"};
    }

    /**
     * This and the next two queries all return false, so neither execute form nor local
     * transaction demarcation is reported as supported.
     */
    public boolean supportsExecuteWithInputAndOutputRecord() {
        return false;
    }

    public boolean supportsExecuteWithInputRecordOnly() {
        return false;
    }

    public boolean supportsLocalTransactionDemarcation() {
        return false;
    }
}
