/*
 * Variant of MessageUID that calls setFifo(true) in both constructors and discards any EntryInfo
 * passed to __setEntryInfo.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.core.client.EntryInfo;

public class MessageFifo extends MessageUID {

	public MessageFifo() {
		setFifo(true);
	}

	public MessageFifo(long initVal, byte[] content) {
		super(initVal, content);

		setFifo(true);
	}

	public void __setEntryInfo(final EntryInfo entryInfo) {
		// Ignores the entry info
	}
}
