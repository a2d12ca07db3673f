package com.torvelio.support;

public class EntryCache
{
}
