package reflection;

import core.Scope;

/**
 * Base of values that cache a callback and belong to a scope.
 */
public abstract class ValueBase {

    /**
     * Each subclass decides what clearing its cached callback means.
     */
    public abstract void releaseCached();

    public abstract Scope getScope();
}
