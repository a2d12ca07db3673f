/*
 * Gathers four parallel groups of constants for eleven message kinds: a short code, a display
 * label, a numeric id and a description. The groups are linked only by a shared name suffix, so
 * ENTRY pairs "entry" with "Entry" and id 1. Interface fields are implicitly public, static and
 * final, so callers read them directly. Adding a kind means adding one matching constant to each
 * group.
 */
package com.torvelio.examples.benchmark.messages;

public interface MessageConstants {
	/**
	 * Short codes; most externalizable variants add "-ext" to their base code, as "fifo" becomes
	 * "fifo-ext", while the plain Entry externalizable kind uses just "ext".
	 */
	String MESSAGE_TYPE_ENTRY_STR = "entry";
	String MESSAGE_TYPE_EXTERNALIZABLE_STR = "ext";
	String MESSAGE_TYPE_FIFO_STR = "fifo";
	String MESSAGE_TYPE_POJO_STR = "pojo";
	String MESSAGE_TYPE_SERIALIZABLE_STR = "ser";
	String MESSAGE_TYPE_POJO_EXTERNALIZABLE_STR = "pojo-ext";
	String MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE_STR = "mde-ext";
	String MESSAGE_TYPE_FIFO_EXTERNALIZABLE_STR = "fifo-ext";
	String MESSAGE_TYPE_UID_EXTERNALIZABLE_STR = "uid-ext";
	String MESSAGE_TYPE_UID_STR = "uid";
	String MESSAGE_TYPE_JMS_STR = "jms";

	String MESSAGE_TYPE_ENTRY_LABEL = "Entry";
	String MESSAGE_TYPE_EXTERNALIZABLE_LABEL = "Externalizable";
	String MESSAGE_TYPE_FIFO_LABEL = "FIFO";
	String MESSAGE_TYPE_POJO_LABEL = "POJO";
	String MESSAGE_TYPE_SERIALIZABLE_LABEL = "Serializable";
	String MESSAGE_TYPE_POJO_EXTERNALIZABLE_LABEL = "POJO Externalizable";
	String MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE_LABEL = "MetaDataEntry Externalizable";
	String MESSAGE_TYPE_FIFO_EXTERNALIZABLE_LABEL = "FIFO Externalizable";
	String MESSAGE_TYPE_UID_EXTERNALIZABLE_LABEL = "UID Externalizable";
	String MESSAGE_TYPE_UID_LABEL = "UID";
	String MESSAGE_TYPE_JMS_LABEL = "JMS";

	/**
	 * Ids run without gaps from 1 to 11, in the same order as the code and label groups, so the
	 * Nth code, label and id all name one kind.
	 */
	short MESSAGE_TYPE_ENTRY = 1;
	short MESSAGE_TYPE_EXTERNALIZABLE = 2;
	short MESSAGE_TYPE_FIFO = 3;
	short MESSAGE_TYPE_POJO = 4;
	short MESSAGE_TYPE_SERIALIZABLE = 5;
	short MESSAGE_TYPE_POJO_EXTERNALIZABLE = 6;
	short MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE = 7;
	short MESSAGE_TYPE_FIFO_EXTERNALIZABLE = 8;
	short MESSAGE_TYPE_UID_EXTERNALIZABLE = 9;
	short MESSAGE_TYPE_UID = 10;
	short MESSAGE_TYPE_JMS = 11;

	/**
	 * Appended to the descriptions of the six kinds whose message class carries the extra calendar
	 * list: ext, ser, pojo-ext, mde-ext, fifo-ext and uid-ext. It is declared above them because
	 * an initializer may not refer by simple name to a field declared later.
	 */
	String SUF_MESSAGE = "Contains additional field with a complex list, therefore should NOT be compared with the following objects: entry, pojo, uid, fifo, jms\n\n";

	String MESSAGE_TYPE_ENTRY_DESCRIPTION = "Object implements net.jini.core.entry.Entry interface.";
	String MESSAGE_TYPE_EXTERNALIZABLE_DESCRIPTION = "Object implements net.jini.core.entry.Entry and java.io.Externalizable interfaces." + SUF_MESSAGE;
	String MESSAGE_TYPE_FIFO_DESCRIPTION = "Object extends com.torvelio.core.client.MetaDataEntry and sets FIFO=true.";
	String MESSAGE_TYPE_POJO_DESCRIPTION = "Plain Java object";
	String MESSAGE_TYPE_SERIALIZABLE_DESCRIPTION = "Object implements net.jini.core.entry.Entry and java.io.Serializable interfaces." + SUF_MESSAGE;
	String MESSAGE_TYPE_POJO_EXTERNALIZABLE_DESCRIPTION = "Plain Java object implements java.io.Externalizable interface. " + SUF_MESSAGE;
	String MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE_DESCRIPTION = "Object extends com.torvelio.core.client.MetaDataEntry implements java.io.Externalizable interface. " + SUF_MESSAGE;
	String MESSAGE_TYPE_FIFO_EXTERNALIZABLE_DESCRIPTION = "Object extends com.torvelio.core.client.MetaDataEntry implements java.io.Externalizable interface and sets FIFO=true. " + SUF_MESSAGE;
	String MESSAGE_TYPE_UID_EXTERNALIZABLE_DESCRIPTION =  "Object extends com.torvelio.core.client.MetaDataEntry implements java.io.Externalizable interface and using the ClientUIDHandler. " + SUF_MESSAGE;
	String MESSAGE_TYPE_UID_DESCRIPTION = "Object extends com.torvelio.core.client.MetaDataEntry using the ClientUIDHandler.";
	/**
	 * Kept separate from MESSAGE_TYPE_JMS_DESCRIPTION rather than folded into it. It starts with a
	 * newline, so when it is appended after another string it begins a new line.
	 */
	String MESSAGE_TYPE_JMS_DESCRIPTION_SUFFIX = "\nFor basic JMS send or sync/async receive, pass -write for JMS send, -take for JMS sync receive or -notify for JMS async receive.";
	String MESSAGE_TYPE_JMS_DESCRIPTION = "com.torvelio.jms.GSSimpleMessageImpl, a basic JMS message which extends com.torvelio.core.client.MetaDataEntry implements java.io.Externalizable and javax.jms.Message interfaces.";
}
