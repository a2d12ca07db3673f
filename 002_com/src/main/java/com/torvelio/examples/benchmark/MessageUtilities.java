/*
 * Helpers for the benchmark messages that create random lists of calendar dates, write and read
 * such lists as plain ints on object streams, and turn a message-type code into a readable name.
 * The writer emits a presence flag, then a count, then three ints per date. The reader consumes
 * only the count and the dates, so the caller must read the flag first and call the reader only
 * when it was true.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.examples.benchmark.messages.MessageConstants;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MessageUtilities {
    /**
     * Returns null, not an empty list, when the length is zero or negative.
     */
    public static List<GregorianCalendar> generateData(int fixedPropertyArrayLength) {

        List<GregorianCalendar> list = null;
        if (fixedPropertyArrayLength > 0) {
            list = new ArrayList<GregorianCalendar>(fixedPropertyArrayLength);
            for (int i = 0; i < fixedPropertyArrayLength; i++) {
                // Math.random() is below 1, so year ranges from 0 to 1999, month from 0 to 11
                // (Calendar months are zero-based) and day from 0 to 30. A day of 0 is rolled by
                // the lenient calendar to the last day of the previous month.
                int year = (int) (Math.random() * 2000);
                int month = (int) (Math.random() * 12);
                int day = (int) (Math.random() * 31);
                list.add(i, new GregorianCalendar(year, month, day));
            }
        }
        return list;
    }

    public static List<GregorianCalendar> copyDataFromObjectInputToList(ObjectInput in) throws IOException {

        // No presence flag is read here, and a negative count makes the ArrayList constructor
        // throw IllegalArgumentException.
        int size = Integer.valueOf(in.readInt());
        List<GregorianCalendar> list = new ArrayList<GregorianCalendar>(size);

        for (int i = 0; i < size; i++) {
            int year = in.readInt();
            int month = in.readInt();
            int day = in.readInt();
            list.add(i, new GregorianCalendar(year, month, day));
        }

        return list;
    }

    /**
     * For a list, writes true, the size, and then the year, month and day of each date in that
     * order; a null list writes only false. The reader expects the ints in this same order.
     */
    public static void copyDataFromListToObjectOutput(List<GregorianCalendar> list, ObjectOutput out) throws IOException {

        if (list != null) {
            out.writeBoolean(true);
            out.writeInt(list.size());

            for (GregorianCalendar date : list) {
                // Calendar.DATE is the day of the month, so a date rolled from day 0 is written
                // with its normalized day, not 0.
                out.writeInt(date.get(Calendar.YEAR));
                out.writeInt(date.get(Calendar.MONTH));
                out.writeInt(date.get(Calendar.DATE));
            }
        } else
            out.writeBoolean(false);
    }

    /**
     * An unlisted code comes back as its decimal text, so this method never returns null.
     */
    public static String getMessageName(short messageType) {

        String messageName = null;

        switch (messageType) {
            case MessageConstants.MESSAGE_TYPE_ENTRY:
                messageName = "Entry";
                break;

            case MessageConstants.MESSAGE_TYPE_EXTERNALIZABLE:
                messageName = "Externalizable";
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO:
                messageName = "FIFO";
                break;

            case MessageConstants.MESSAGE_TYPE_POJO:
                messageName = "POJO";
                break;

            case MessageConstants.MESSAGE_TYPE_SERIALIZABLE:
                messageName = "Serializable";
                break;
            case MessageConstants.MESSAGE_TYPE_POJO_EXTERNALIZABLE:
                messageName = "POJO Externalizable";
                break;

            case MessageConstants.MESSAGE_TYPE_META_DATA_ENTRY_EXTERNALIZABLE:
                messageName = "MetaDataEntry Externalizable";
                break;

            case MessageConstants.MESSAGE_TYPE_FIFO_EXTERNALIZABLE:
                messageName = "FIFO Externalizable";
                break;

            case MessageConstants.MESSAGE_TYPE_UID_EXTERNALIZABLE:
                messageName = "UID Externalizable";
                break;

            case MessageConstants.MESSAGE_TYPE_UID:
                messageName = "UID";
                break;

            case MessageConstants.MESSAGE_TYPE_JMS:
                messageName = "JMS";
                break;

            default:
                messageName = String.valueOf(messageType);
        }

        return messageName;
    }
}
