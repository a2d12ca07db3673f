package com.torvelio.core.filters;

public class FilterOperationCodes implements java.io.Serializable
{
}
