package com.torvelio.support;

public class ConcurrencyControl
{
}
