package com.ixleria.core.module.api;

/**
 * A module of the system, registered in the Lookup under its OID.
 */
public interface IConfigurableModule {
}
