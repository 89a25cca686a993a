/*
 * An empty model class that holds no state and has no behavior.
 */
package com.ixlator.fora.model;

public class TechnicalWork {
}
