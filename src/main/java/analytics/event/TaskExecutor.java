/*
 * A lazily created singleton that runs submitted Runnables on one shared ThreadPoolExecutor.
 * EventLogger.upload submits its save-and-send task here.
 */
package analytics.event;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 负责管理业务方提交过来的线程操作,使用线程池去执行这些任务
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    private final static int MAX_THREAD_NUM = 5;
    private final static int DEFAULT_THREAD_NUM = 3;


    // 线程池
    private static ThreadPoolExecutor executor = null;

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
            // The pool is built in the same synchronized block as the instance, so execute always
            // sees a non-null executor. With an unbounded queue, tasks wait once three threads are
            // busy rather than adding threads up to five.
            executor = new ThreadPoolExecutor(DEFAULT_THREAD_NUM, MAX_THREAD_NUM, 20, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
