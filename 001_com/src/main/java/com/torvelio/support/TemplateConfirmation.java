package com.torvelio.support;

public class TemplateConfirmation
{
}
