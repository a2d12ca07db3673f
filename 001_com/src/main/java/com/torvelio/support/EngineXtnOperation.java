package com.torvelio.support;

public class EngineXtnOperation
{
}
