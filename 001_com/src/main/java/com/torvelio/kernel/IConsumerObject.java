package com.torvelio.kernel;

/**
 * The interface consumers will have to implement in order to process events.
 */

public interface IConsumerObject<E> {

    /**
     * dispatch an event to a consumer.
     *
     * @param event the event to dispatch
     */
    void dispatch(E event);

    /**
     * Called by the ConsumerManager in order to inform that the IConsumerObject was
     * removed from registration and it is safe to clean the references held by the
     * ConsumerObject.
     *
     * Usually can be used for freeing the thread pool resources.
     */
    void cleanUp();
}
