/*
 * Declares run, which takes a single-method Action returning an Object and returns an Object.
 */
package app.task;

public interface Runner {

    Object run(Action task);

    public interface Action {

        Object execute();
    }
}
