/*
 * Declares an empty abstract type that cannot be instantiated directly.
 */
package app.topics;

public abstract class ReservedTypeOne {}
