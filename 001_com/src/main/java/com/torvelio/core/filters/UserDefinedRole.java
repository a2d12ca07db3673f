package com.torvelio.core.filters;

public class UserDefinedRole implements java.io.Serializable
{
}
