package com.torvelio.support;

public class EntryTransformer
{
}
