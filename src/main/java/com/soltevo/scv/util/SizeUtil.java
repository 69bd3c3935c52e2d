package com.soltevo.scv.util;

/**
 * Utility to convert size.
 */
public class SizeUtil {
    /**
     *
     * @return the given size in GB converted to MB.
     */
    public static Long convertSizeInMB(final Long sizeGB){
        // For example, 2 GB gives 2048 MB. A null argument throws NullPointerException on
        // unboxing.
        return sizeGB*1024L;
    }
}
