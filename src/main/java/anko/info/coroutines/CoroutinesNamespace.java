/*
 * Final class with no members; it holds no state and defines no behaviour.
 */
package anko.info.coroutines;

public final class CoroutinesNamespace {}
