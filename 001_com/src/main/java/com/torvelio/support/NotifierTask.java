package com.torvelio.support;

public class NotifierTask
{
}
