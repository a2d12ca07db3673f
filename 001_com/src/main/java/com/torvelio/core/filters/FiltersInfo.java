package com.torvelio.core.filters;

public class FiltersInfo implements java.io.Serializable
{
}
