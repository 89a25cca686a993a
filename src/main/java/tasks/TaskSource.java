package tasks;

// The producer's side of a task: whoever holds it completes task
public class TaskSource {
    /**
     * Each source owns one task, created with it.
     */
    public final TaskImpl task = new TaskImpl();
}
