/*
 * Variant of MessageUIDExternalizable that calls setFifo(true) in both constructors and inherits
 * its serialization unchanged.
 */
package com.torvelio.examples.benchmark.messages;

public class MessageFifoExternalizable extends MessageUIDExternalizable {
	public MessageFifoExternalizable() {
		setFifo(true);
	}

	public MessageFifoExternalizable(long initVal, byte[] content) {
		super(initVal, content);
		setFifo(true);
	}
}
