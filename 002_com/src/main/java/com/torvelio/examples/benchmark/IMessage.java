package com.torvelio.examples.benchmark;

/**
 * This interface should support all messages that will be used in Benchmark tests.
 */
public interface IMessage {

    public void setContent(byte[] content);

    public void setCounter(long counter);

    public byte[] getContent();

    public long getCounter();
}
