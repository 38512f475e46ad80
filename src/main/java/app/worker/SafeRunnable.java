/*
 * Adapts a TaskRunner to Runnable: any Exception from execute goes to ErrorReporter.report and run
 * returns normally, while Errors still propagate.
 */
package app.worker;

// 公共 Runnable，用于安全执行任务，捕获异常
final class SafeRunnable implements Runnable {
    final TaskRunner task;

    SafeRunnable(TaskRunner task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.execute();   // 执行任务（可能抛异常）
        } catch (Exception e) {
            ErrorReporter.report(e);  // 上报异常
        }
    }
}
