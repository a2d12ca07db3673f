/*
 * Extends the single-member request with public result, entry, lease and sent-count fields for
 * operations spread across several members. It also overrides beforeOperation to pick out the hash
 * codes of the objects routed to this request's scatter target.
 */
package com.mileren.cluster.loadbalance;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.MultiTargetsScatterInfo;

/**
 * 
 *         This class holds the information for the next command to multiple
 *         members
 */
public class MultipleLoadBalanceRequest extends LoadBalanceRequest {
    public Object[] final_result = null;
    public Object[] inter_result = null;
    public Object[] inter_entries;
    public long[] inter_leases;
    public int sent_entries = 0;
    public JSpaceClusteredProxy.ParallelOperationsCoordinator m_ParallelOperationsCoordinator;

    public MultipleLoadBalanceRequest(LoadBalanceOperation operation){
		super(operation);
	}
    @Override
    public void beforeOperation(){
    	if (_scatterTarget != null){
    		MultiTargetsScatterInfo mtsi = _scatterTarget.getMultiTargetsScatterInfo();
    		// Runs only for a multi-space scatter whose target has no hash codes yet while the
    		// scatter info does have them. Once it has run, a later call leaves the stored array
    		// as it is.
    		if ( mtsi.isMultiSpacesScatter() && _scatterTarget.getHashCodes() == null &&
    				mtsi.get_mHashCodes() != null){
    			int[] hashCodes = new int[mtsi.getNumObjectsPerTarget(_scatterTarget.getTargetNumber())];
    			int indx = 0;
    			int limit = mtsi.get_mHashCodes().length;
    			int target = _scatterTarget.getTargetNumber();
    			
    			// Keeps the objects' order. For example, targets {0,1,0} with hash codes {7,8,9}
    			// give {7,9} for target 0. The array size from getNumObjectsPerTarget has to equal
    			// the number of matches, or the array is left short or overruns.
    			for (int i = 0; i < limit; i++){
    				if (mtsi.get_mTargetsForObjects()[i] == target){
    					hashCodes[indx++] = mtsi.get_mHashCodes()[i];
    				}
    			}
    			_scatterTarget.setHashCodes(hashCodes);
    		}
    	}
    }

}
