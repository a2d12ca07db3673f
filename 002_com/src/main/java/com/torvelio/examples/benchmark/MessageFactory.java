/*
 * Turns a short message-type code from MessageConstants into a new IMessage of the matching class.
 * The first overload builds an empty message, and the second passes a counter and a payload to the
 * constructor. Both switch over the same eleven codes and send any other code to Message.
 * MessageUtilities.getMessageName keeps the names for the same codes in a third switch, so a new
 * type is added in all three places.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.examples.benchmark.messages.Message;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.messages.MessageExternalizable;
import com.torvelio.examples.benchmark.messages.MessageFifo;
import com.torvelio.examples.benchmark.messages.MessageFifoExternalizable;
import com.torvelio.examples.benchmark.messages.MessageJMS;
import com.torvelio.examples.benchmark.messages.MessageMetaDataEntryExternalizable;
import com.torvelio.examples.benchmark.messages.MessagePOJO;
import com.torvelio.examples.benchmark.messages.MessagePOJOExternalizable;
import com.torvelio.examples.benchmark.messages.MessageSerializable;
import com.torvelio.examples.benchmark.messages.MessageUID;
import com.torvelio.examples.benchmark.messages.MessageUIDExternalizable;

import javax.jms.JMSException;

public class MessageFactory {


    /**
     * Builds the message with its no-argument constructor, so its counter and content are whatever
     * that constructor leaves until setCounter and setContent are called.
     */
    public static IMessage getMessage(short messageType) {

        // This stays null only if the JMS branch fails.
        IMessage resultMessage = null;

        switch (messageType) {

            // Case labels must be compile-time constants, so each MessageConstants value used here
            // is a constant assignable to short.
            case MessageConstants.MESSAGE_TYPE_ENTRY:
                resultMessage = new Message();
                break;

            case MessageConstants.MESSAGE_TYPE_EXTERNALIZABLE:
                resultMessage = new MessageExternalizable();
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO:
                resultMessage = new MessageFifo();
                break;

            case MessageConstants.MESSAGE_TYPE_POJO:
                resultMessage = new MessagePOJO();
                break;

            case MessageConstants.MESSAGE_TYPE_SERIALIZABLE:
                resultMessage = new MessageSerializable();
                break;

            case MessageConstants.MESSAGE_TYPE_POJO_EXTERNALIZABLE:
                resultMessage = new MessagePOJOExternalizable();
                break;

            case MessageConstants.MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE:
                resultMessage = new MessageMetaDataEntryExternalizable();
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO_EXTERNALIZABLE:
                resultMessage = new MessageFifoExternalizable();
                break;

            case MessageConstants.MESSAGE_TYPE_UID_EXTERNALIZABLE:
                resultMessage = new MessageUIDExternalizable();
                break;

            case MessageConstants.MESSAGE_TYPE_UID:
                resultMessage = new MessageUID();
                break;

            // The JMSException from MessageJMS's constructor is printed and swallowed, so this
            // code then returns null instead of throwing.
            case MessageConstants.MESSAGE_TYPE_JMS:
                try {
                    resultMessage = new MessageJMS();
                } catch (JMSException e) {
                    e.printStackTrace();
                }
                break;

            // Unlisted codes still get a plain Message, so no code is rejected here.
            default:
                resultMessage = new Message();
        }

        return resultMessage;
    }

    /**
     * Uses the same mapping as the overload above, with the counter and byte array handed to each
     * constructor.
     */
    public static IMessage getMessage(short messageType, long msgCounter, byte[] data) {

        IMessage resultMessage = null;

        switch (messageType) {
            case MessageConstants.MESSAGE_TYPE_ENTRY:

                resultMessage = new Message(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_EXTERNALIZABLE:

                resultMessage = new MessageExternalizable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO:

                resultMessage = new MessageFifo(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_POJO:

                resultMessage = new MessagePOJO(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_SERIALIZABLE:

                resultMessage = new MessageSerializable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_POJO_EXTERNALIZABLE:

                resultMessage = new MessagePOJOExternalizable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE:

                resultMessage = new MessageMetaDataEntryExternalizable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO_EXTERNALIZABLE:

                resultMessage = new MessageFifoExternalizable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_UID_EXTERNALIZABLE:

                resultMessage = new MessageUIDExternalizable(msgCounter, data);
                break;

            case MessageConstants.MESSAGE_TYPE_UID:

                resultMessage = new MessageUID(msgCounter, data);
                break;

            // As in the first overload, a JMSException leaves the result null.
            case MessageConstants.MESSAGE_TYPE_JMS:
                try {
                    resultMessage = new MessageJMS(msgCounter, data);
                } catch (JMSException e) {
                    e.printStackTrace();
                }
                break;

            // Unknown codes fall back to a Message built with the same counter and data.
            default:
                resultMessage = new Message(msgCounter, data);
        }

        return resultMessage;
    }

}
