/*
 * Three priority levels, LOW to HIGH, taken by one BackgroundTask constructor.
 */
package hd.fashion.nameonpics.nameart.tasks;

public enum TaskPriority
{
    LOW,
    MEDIUM,
    HIGH
}
