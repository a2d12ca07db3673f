/*
 * Plain message that is not an Entry; its counter is a primitive long, so -1 is stored as is
 * rather than mapped to null as in the Entry variants. Its hand-written Externalizable layout
 * matches the other externalizable messages: the counter, then the payload length and bytes, then
 * the list section. The list is also exposed through getList and setList.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.MessageUtilities;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.GregorianCalendar;
import java.util.List;

/**
* A message (Java Object) using a custom Externalizable
*/

public class MessagePOJOExternalizable implements IMessage, Externalizable {
private static final long serialVersionUID = 1L;
private byte[] m_content;
/**
 * Because of this default, getCounter on a no-arg instance returns -1 instead of failing.
 */
private long m_counter = -1;
private List <GregorianCalendar> list;

public MessagePOJOExternalizable() {
}

/**
* @param initVal Value to assign to the counter; could be -1 if not required;
* @param content (byte array) to be inserted in the object body
*/
public MessagePOJOExternalizable(long initVal, byte[] content) {
m_content = content;
m_counter = initVal;
if (m_content != null) {
list = MessageUtilities.generateData(10);
}
}
                
public void setContent(byte[] content) {
m_content = content;
}

public void setCounter(long counter) {
m_counter = counter;
}

public byte[] getContent() {
return m_content;
}

public long getCounter() {
return m_counter;
}

public String toString() {
return getClass() + "_" + m_counter + "_" + m_content;
}

public void readExternal(ObjectInput in) throws IOException,
ClassNotFoundException {
// Every value is taken as read, negative ones included; the boxing to Long is undone on
// assignment.
m_counter = Long.valueOf(in.readLong());
Integer m_content_length = Integer.valueOf(in.readInt());
// A zero length leaves m_content null, so an empty array written out comes back as null.
if (m_content_length.intValue() > 0) {
m_content = new byte[m_content_length.intValue()];
in.readFully(m_content, 0, m_content_length.intValue());
}

boolean islist = in.readBoolean();
if (islist) {
list = MessageUtilities.copyDataFromObjectInputToList(in);
}
}

public void writeExternal(ObjectOutput out) throws IOException {
out.writeLong(m_counter);
if (m_content != null) {
out.writeInt(m_content.length);
out.write(m_content, 0, m_content.length);
} else {
out.writeInt(0);
}
MessageUtilities.copyDataFromListToObjectOutput(list, out);
}

public List <GregorianCalendar> getList() {
return list;
}

public void setList(List <GregorianCalendar> list) {
this.list = list;
}
}
