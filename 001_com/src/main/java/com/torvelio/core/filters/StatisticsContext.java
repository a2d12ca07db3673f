package com.torvelio.core.filters;

public class StatisticsContext implements java.io.Serializable
{
}
