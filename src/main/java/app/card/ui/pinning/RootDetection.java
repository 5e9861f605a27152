/*
 * Answers isRooted() from two checks: the build tags and a fixed list of file paths. Nothing is
 * kept between calls.
 */
package app.card.ui.pinning;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an su binary in one of
 * the usual places. Card details are not safe from other apps on such a device.
 */
public class RootDetection {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    public static boolean isRooted() {
        // The null check keeps a build with no tags from throwing at contains().
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // The first path that exists ends the search with true. One entry is an APK, not an su
        // binary.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
