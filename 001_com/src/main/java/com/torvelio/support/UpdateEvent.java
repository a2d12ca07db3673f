package com.torvelio.support;

public class UpdateEvent
{
}
