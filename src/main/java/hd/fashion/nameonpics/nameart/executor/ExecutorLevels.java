/*
 * Defines two int level constants, assigned 1 and 2 in a static block.
 */
package hd.fashion.nameonpics.nameart.executor;

public final class ExecutorLevels {
    public static final int LEVEL_ONE;
    public static final int LEVEL_TWO;

    static {
        LEVEL_ONE = 1;
        LEVEL_TWO = 2;
    }
}
