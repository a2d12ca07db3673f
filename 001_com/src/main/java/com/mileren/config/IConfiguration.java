package com.mileren.config;

import java.io.Serializable;

/**
 * Base type of the configuration objects that travel with what they configure (for example a
 * transport configuration inside a stub handler sent to clients), hence serializable.
 */
public interface IConfiguration extends Serializable
{
}
