/*
 * Picks a time provider once, from a system property, and routes every time query through it.
 * Providers differ in the clock they read: the wall clock, a nanoTime offset from a starting
 * wall-clock reading, or a class loaded by name.
 */
package com.torvelio.kernel.time;

/**
 * The system clock of the space. By default the absolute wall clock
 * (System.currentTimeMillis) is used. Another provider can be named by class in the
 * system property "com.gs.time-provider" (the proxy propagates it): the class must implement
 * {@link SystemTime.ITimeProvider} and have a public no-arg constructor. The built-in
 * {@link SystemTime.RelativeTimeProvider} gives a monotonic clock that does not jump with
 * wall-clock changes.
 *
 * The provider is loaded once, when this class is initialized; a provider that cannot be
 * loaded fails the initialization, and the first caller sees the cause.
 */
public final class SystemTime
{
    /** Name of the system property holding the time provider class name. */
    public static final String TIME_PROVIDER_PROPERTY = "com.gs.time-provider";

    /** A source of time in milliseconds. */
    public interface ITimeProvider
    {
        long timeMillis();

        /** @return true when the time is not wall-clock time (a monotonic counter) */
        boolean isRelative();
    }

    /** Wall-clock time. */
    public static final class AbsoluteTimeProvider implements ITimeProvider
    {
        public long timeMillis()
        {
            return System.currentTimeMillis();
        }

        public boolean isRelative()
        {
            return false;
        }
    }

    /**
     * Monotonic time: starts at the wall-clock time of its creation and then advances with
     * System.nanoTime, so later changes of the wall clock do not move it.
     */
    public static final class RelativeTimeProvider implements ITimeProvider
    {
        /**
         * Both bases are read at construction, so the clock starts close to the wall time at that
         * moment.
         */
        private final long baseMillis = System.currentTimeMillis();
        private final long baseNanos = System.nanoTime();

        public long timeMillis()
        {
            // Example: created at wall time 1000 ms, 2,500,000,000 ns of nanoTime later gives 1000
            // + 2500 = 3500 whatever the wall clock says; integer division drops sub-millisecond
            // parts.
            return baseMillis + (System.nanoTime() - baseNanos) / 1000000L;
        }

        public boolean isRelative()
        {
            return true;
        }
    }

    /**
     * Set when the class initializes, so the property must be set before SystemTime is first used.
     * If createProvider throws, the first use fails with ExceptionInInitializerError and later
     * uses with NoClassDefFoundError.
     */
    private static final ITimeProvider provider = createProvider();

    private SystemTime()
    {
    }

    private static ITimeProvider createProvider()
    {
        String className = System.getProperty(TIME_PROVIDER_PROPERTY);
        if (className == null || className.trim().length() == 0)
            return new AbsoluteTimeProvider();
        try
        {
            // Loaded and initialized through this class's own loader; a class that is not an
            // ITimeProvider fails at the cast and is reported the same way.
            Class cls = Class.forName(className.trim(), true, SystemTime.class.getClassLoader());
            return (ITimeProvider) cls.newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to create time provider <" + className + ">: " + e, e);
        }
    }

    /** @return the current time in milliseconds, as given by the time provider */
    public static long timeMillis()
    {
        return provider.timeMillis();
    }

    /** @return true when the time provider gives relative (monotonic) time */
    public static boolean isRelativeTime()
    {
        return provider.isRelative();
    }

    /** @return true when the time provider is the default wall clock */
    public static boolean isAbsoluteTime()
    {
        // Checks the type, not isRelative(), so a custom provider reporting false counts as
        // neither absolute nor relative here.
        return provider instanceof AbsoluteTimeProvider;
    }

    /** @return the class name of the time provider in use */
    public static String getTimeProviderName()
    {
        return provider.getClass().getName();
    }
}
