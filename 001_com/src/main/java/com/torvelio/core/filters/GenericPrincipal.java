package com.torvelio.core.filters;

public class GenericPrincipal implements java.io.Serializable
{
}
