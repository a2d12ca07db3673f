package com.torvelio.support;

public class EntryIterator
{
}
