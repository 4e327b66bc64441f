package hd.fashion.nameonpics.nameart.tasks;

public enum TaskPriority2
{
    LOW,
    MEDIUM,
    HIGH
}
