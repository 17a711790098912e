package io.drareno.constants;

/**
 * In release set all the variables to false.
 */
public class Debug {
    /**
     * For Annotation Processor Logs
     */
    public static boolean ANNOTATION_PROCESSOR = false;
    /**
     * For SDK Logs
     */
    public static boolean SDK = false;
    /**
     * For timing logger (in order to get how much time is doing something)
     */
    public static boolean TIMING_LOGGER = false;
    /**
     * For Core logs
     */
    public static boolean CORE = false;
}
