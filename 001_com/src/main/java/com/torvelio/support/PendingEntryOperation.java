package com.torvelio.support;

public class PendingEntryOperation
{
}
