package com.torvelio.support;

public class NotificationEntry
{
}
