package com.torvelio.support;

public class FilterManager
{
}
