package app.core2;

import R3.a_2;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface ExecutorProvider {
    a_2 getExecutor();
}
