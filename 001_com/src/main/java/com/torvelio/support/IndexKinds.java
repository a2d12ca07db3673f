package com.torvelio.support;

public class IndexKinds
{
}
