package com.torvelio.support;

public class CacheEvictorThread
{
}
