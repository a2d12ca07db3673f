package com.torvelio.core;

/**
 * This class is used as an exception signaled when the fifo order demanded falsifies the one set by
 * the server for a certain class
 *
 */
public class InvalidFifoTemplateException extends FifoOperationException {
    /*
     * This contains the name of the Template's class name
     */
    private String templClassName;

    /**
     * Constructs a new exception for a template
     */
    public InvalidFifoTemplateException(String i_TemplClassName) {
        // The message always reports FIFO true against a class known as false, because the
        // constructor receives only the class name. A null name is appended as "null".
        super(new StringBuffer()
                .append("Template was introduced with a non-matching FIFO order.")
                .append("\n\tRejected attempt to set the class ")
                .append(i_TemplClassName)
                .append(" with FIFO ")
                .append(true)
                .append("\n\t[ Class FIFO-type is known as ")
                .append(false).append(" ]").toString());

        // Kept separately so callers need not parse the message.
        templClassName = i_TemplClassName;
    }

    /**
     * Returns the type of the template that had failed
     */
    public String getTemplateClassName() {
        return templClassName;
    }
}
