package com.torvelio.support;

public class EntryWrapper
{
}
