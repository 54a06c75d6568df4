package core;

/**
 * The scope a value belongs to.
 */
public interface Scope {
}
