/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.torvelio.tools.spacebrowser;

public class ContainerConfigPanel$1 {}
