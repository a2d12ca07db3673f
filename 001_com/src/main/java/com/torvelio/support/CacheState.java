package com.torvelio.support;

public class CacheState
{
}
