/*
 * Signals, as an IOException, that a slow consumer was disconnected.
 */
package com.mileren.exception.lrmi;

import java.io.IOException;

public class SlowConsumerException extends IOException {
    private static final long serialVersionUID = 1L;

    public SlowConsumerException() {
        super("Slow consumer was disconnected");
    }
}
