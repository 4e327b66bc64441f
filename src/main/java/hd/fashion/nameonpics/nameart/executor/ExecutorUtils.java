/*
 * Declares a package-private final class with no members.
 */
package hd.fashion.nameonpics.nameart.executor;

final class ExecutorUtils {
}
