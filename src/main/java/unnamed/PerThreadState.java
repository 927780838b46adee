/*
 * Gives each thread its own Logger, creating a ThreadLogger for the calling thread on first use
 * and returning that same one afterwards.
 */
package unnamed;

public abstract class PerThreadState {
    public static final ThreadLocal perThreadStore = new ThreadLocal();

    public static Logger current() {
        ThreadLocal threadLocal = perThreadStore;
        Logger logger = (Logger) threadLocal.get();
        if (logger != null) {
            return logger;
        }
        ThreadLogger threadLogger = new ThreadLogger(Thread.currentThread());
        threadLocal.set(threadLogger);
        return threadLogger;
    }
}
