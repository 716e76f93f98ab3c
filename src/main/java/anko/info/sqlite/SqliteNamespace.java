/*
 * Empty final class: no fields, no methods, and no subclasses allowed.
 */
package anko.info.sqlite;

public final class SqliteNamespace {}
