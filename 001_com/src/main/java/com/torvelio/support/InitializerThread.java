package com.torvelio.support;

/**
 * Utility class to indicate that the current thread is the initializer thread
 */
public class InitializerThread
{
    public final static String INITIALIZER_THREAD_NAME="Initializer Thread";
  
    /**
     * The flag is per thread: marking one thread leaves others unmarked, and it stays set until
     * that same thread calls clearInitializer.
     */
    private final static ThreadLocal initializerFlag=new ThreadLocal();
    
    /**
     * Marks the current thread as the initializer thread
     */
    public static void markInitializer()
    {
        initializerFlag.set(INITIALIZER_THREAD_NAME);
    }
    /**
     * Unmarks the current thread as the initializer thread
     */
    public static void clearInitializer()
    {
         initializerFlag.set(null);
    }
    /**
     * @return true if the current thread has been marked as an initializer thread; otherwise false
     */
    public static boolean isInitializer()
    {
        // Only the exact marker string counts; a cleared or never-set flag reads as false.
        return initializerFlag.get() != null && INITIALIZER_THREAD_NAME.equals( initializerFlag.get());
    }
}
