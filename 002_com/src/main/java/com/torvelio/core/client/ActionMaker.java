package com.torvelio.core.client;

/**
 * A proxy that reports each space operation to an {@link ActionListener}.
 */
public interface ActionMaker {

    /**
     * @param actionListener called before each space operation; null removes it
     */
    void setActionListener(ActionListener actionListener);
}
