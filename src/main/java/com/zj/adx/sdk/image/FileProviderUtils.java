/*
 * Turns a File into a Uri, and a Uri back into a File, by picking one of three ProviderStrategy
 * implementations at runtime. The FileProviderResolver singleton, reached through the static
 * resolver field, probes the AndroidX and support-library FileProvider classes by reflection and
 * treats the plain file-scheme strategy as available without a probe. It keeps the chosen strategy
 * and its ProviderType in volatile fields. getUriForFile asks the resolver for that strategy on
 * each call, and setType, disableAutoDetect and reset let callers override or redo the choice.
 * uriToFile works on its own, mapping file and content URIs back onto this app's directories or a
 * _data column.
 */
package com.zj.adx.sdk.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zj.adlib.Logger;
import com.zj.adx.sdk.text.TextBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class FileProviderUtils {

    public static final String TAG = "FileProviderUtils";

    /**
     * Created when FileProviderUtils loads, but the resolver does no detection until its first
     * getType or getStrategy call.
     */
    public static final FileProviderResolver resolver = FileProviderResolver.getInstance();

    /**
     * Contract shared by the three strategies: the resolver ranks them by getPriority (lower
     * wins), then getScore (higher wins), then benchmark (lower per-call time wins), and toUri
     * does the conversion.
     */
    public interface ProviderStrategy {

        String getDescription();

        int getPriority();

        int getScore();

        boolean isAvailable();

        /**
         * Returns average milliseconds per toUri call, or Double.MAX_VALUE when the strategy is
         * unavailable or the measurement throws.
         */
        double benchmark(Context context, int iterations);

        Uri toUri(Context context, String authority, File file);
    }

    /**
     * Calls the AndroidX FileProvider.getUriForFile through a Method looked up once; the lookup
     * state is static, so every instance shares one probe result per process.
     */
    public static class AndroidxStrategy implements ProviderStrategy {

        /**
         * Set in the finally block even when the probe fails, so a failed probe is not retried and
         * available stays false.
         */
        public static volatile boolean initialized = false;
        public static volatile boolean available = false;
        public static volatile Method getUriMethod;
        public static volatile double cachedBenchmark = -1;

        /**
         * Synchronized on the class, so concurrent first callers run the probe once and later
         * calls return at the initialized check.
         */
        public static synchronized void initReflection() {
            if (initialized) {
                return;
            }
            try {
                // Touching the class fails here when the AndroidX dependency is missing
                int probe = FileProvider.f;
                Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, File.class};
                getUriMethod = FileProvider.class.getMethod("getUriForFile", parameterTypes);
                available = true;
            } catch (Exception | LinkageError e) {
                // A missing AndroidX class shows up as NoClassDefFoundError, a LinkageError.
                available = false;
            } finally {
                initialized = true;
            }
        }

        @Override
        public boolean isAvailable() {
            // The unlocked check is a fast path; initReflection rechecks the flag under its lock.
            if (!initialized) {
                initReflection();
            }
            return available;
        }

        @Override
        public Uri toUri(Context context, String authority, File file) {
            // Any failure, including an unavailable class or an exception thrown by getUriForFile
            // itself and wrapped by invoke, is logged and turned into a null result instead of
            // propagating.
            try {
                if (!isAvailable()) {
                    throw new RuntimeException("AndroidX FileProvider not available");
                }
                if (getUriMethod == null) {
                    initReflection();
                }
                return (Uri) getUriMethod.invoke(null, context, authority, file);
            } catch (Exception e) {
                Logger.error("AndroidX FileProvider getUriForFile failed", e);
                return null;
            }
        }

        @Override
        public double benchmark(Context context, int iterations) {
            // The first successful measurement is cached in a static field and returned for every
            // later call, whatever context or iteration count is passed.
            if (cachedBenchmark >= 0) {
                return cachedBenchmark;
            }
            if (!isAvailable()) {
                return Double.MAX_VALUE;
            }
            try {
                // Creates an empty file in the cache directory so toUri has a real file to map;
                // the file is left in place for later runs.
                File testFile = new File(context.getCacheDir(), "test_file_provider.txt");
                if (!testFile.exists()) {
                    testFile.createNewFile();
                }
                // Ten untimed warm-up calls keep one-time costs of the first calls out of the
                // timing.
                for (int i = 0; i < 10; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long start = System.currentTimeMillis();
                for (int i = 0; i < iterations; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long elapsed = System.currentTimeMillis() - start;
                // Average milliseconds per call: for example 100 iterations over 25 ms give 0.25.
                // iterations must be positive; with zero the double division yields NaN or
                // infinity instead of throwing.
                cachedBenchmark = (double) elapsed / (double) iterations;
                return cachedBenchmark;
            } catch (Exception e) {
                return Double.MAX_VALUE;
            }
        }

        @Override
        public int getPriority() {
            // Lowest priority number of the three, so pickFastest prefers this strategy whenever
            // it is available.
            return 1;
        }

        @Override
        public int getScore() {
            return 95;
        }

        @Override
        public String getDescription() {
            return "AndroidX FileProvider";
        }
    }

    /**
     * Fallback that ignores the authority and returns a file-scheme Uri for the path, so the
     * result needs no provider declaration.
     */
    public static class NativeStrategy implements ProviderStrategy {

        public static volatile double cachedBenchmark = -1;

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Uri toUri(Context context, String authority, File file) {
            return Uri.fromFile(file);
        }

        @Override
        public double benchmark(Context context, int iterations) {
            // Same measurement as AndroidxStrategy.benchmark, with its own static cache, but with
            // no availability check because this strategy reports available unconditionally.
            if (cachedBenchmark >= 0) {
                return cachedBenchmark;
            }
            try {
                File testFile = new File(context.getCacheDir(), "test_file_provider.txt");
                if (!testFile.exists()) {
                    testFile.createNewFile();
                }
                for (int i = 0; i < 10; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long start = System.currentTimeMillis();
                for (int i = 0; i < iterations; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long elapsed = System.currentTimeMillis() - start;
                cachedBenchmark = (double) elapsed / (double) iterations;
                return cachedBenchmark;
            } catch (Exception e) {
                return Double.MAX_VALUE;
            }
        }

        @Override
        public int getPriority() {
            // Highest priority number, so it is picked only when neither FileProvider class is
            // present.
            return 3;
        }

        @Override
        public int getScore() {
            return 90;
        }

        @Override
        public String getDescription() {
            // Includes the running SDK level, for example "Native Android API (API 30)".
            return TextBuilder.create("Native Android API (API ").append(Build.VERSION.SDK_INT).append(")").toString();
        }
    }

    /**
     * Returns the File behind a Uri, or null when it cannot be resolved or anything throws. A file
     * URI maps straight to its path. A content URI from this app's own provider authority is
     * mapped by its first path segment onto the external files, files or cache directory. Any
     * other content URI, or one whose segment is not recognised, falls back to querying the _data
     * column.
     */
    public static File uriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                return new File(uri.getPath());
            }
            if ("content".equals(scheme)) {
                // Only this app's own providers map onto its own directories.
                if (uri.getAuthority() != null && uri.getAuthority().startsWith(context.getPackageName() + ".")
                        && uri.getAuthority().contains("fileProvider")) {
                    String path = uri.getPath();
                    // Example: with the package name plus .fileProvider as authority and path
                    // /cache-path/img/a.png, the slash is dropped, the segment stripped, and
                    // img/a.png is resolved under getCacheDir().
                    if (path != null && path.startsWith("/")) {
                        path = path.substring(1);
                        if (path.startsWith("external-files-path/")) {
                            path = path.replace("external-files-path/", "");
                            File externalFilesDir = context.getExternalFilesDir(null);
                            // Without external storage getExternalFilesDir returns null, and the
                            // code falls through to the _data query instead of returning.
                            if (externalFilesDir != null) {
                                return new File(externalFilesDir, path);
                            }
                        } else if (path.startsWith("files-path/")) {
                            path = path.replace("files-path/", "");
                            return new File(context.getFilesDir(), path);
                        } else if (path.startsWith("cache-path/")) {
                            path = path.replace("cache-path/", "");
                            return new File(context.getCacheDir(), path);
                        }
                    }
                }
                // Query fallback: reads the _data column of the first row; a missing column throws
                // from getColumnIndexOrThrow and is swallowed, leaving filePath null.
                String[] pathColumn = new String[]{"_data"};
                Cursor cursor = null;
                String filePath = null;
                try {
                    cursor = context.getContentResolver().query(uri, pathColumn, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        filePath = cursor.getString(columnIndex);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Closed in finally so the cursor is released whether the query succeeds,
                    // returns no rows or throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (filePath != null) {
                    return new File(filePath);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty or null authority defaults to the package name plus .fileProvider, which uriToFile
     * also recognises. The strategy gets the application context, and null comes back on any
     * failure, including a null context.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            if (TextUtils.isEmpty(authority)) {
                authority = context.getPackageName() + ".fileProvider";
            }
            // Triggers detection on the first call; later calls reuse the stored strategy until
            // reset or setType changes it.
            ProviderStrategy strategy = resolver.getStrategy();
            return strategy.toUri(context.getApplicationContext(), authority, file);
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri getDefaultUriForFile(Context context, File file) {
        return getUriForFile(context, null, file);
    }

    /**
     * Labels the strategies for setType and getType; typeOf maps a strategy instance back to its
     * label.
     */
    public enum ProviderType {
        ANDROIDX,
        SUPPORT,
        NATIVE;

        /**
         * Returns a new array on every call, so callers may change it without affecting later
         * calls.
         */
        public static ProviderType[] all() {
            return new ProviderType[]{ANDROIDX, SUPPORT, NATIVE};
        }
    }

    /**
     * Same reflective pattern as AndroidxStrategy, but it looks the support-library class up by
     * name, so the code holds no compile-time reference to it.
     */
    public static class SupportStrategy implements ProviderStrategy {

        public static volatile boolean initialized = false;
        public static volatile boolean available = false;
        public static volatile Method getUriMethod;
        public static volatile double cachedBenchmark = -1;

        public static synchronized void initReflection() {
            if (initialized) {
                return;
            }
            try {
                Class<?> fpClass = Class.forName("android.support.v4.content.FileProvider");
                getUriMethod = fpClass.getMethod("getUriForFile", Context.class, String.class, File.class);
                available = true;
            } catch (Exception e) {
                available = false;
            } finally {
                initialized = true;
            }
        }

        @Override
        public boolean isAvailable() {
            if (!initialized) {
                initReflection();
            }
            return available;
        }

        @Override
        public Uri toUri(Context context, String authority, File file) {
            try {
                if (!isAvailable()) {
                    throw new RuntimeException("Support library FileProvider not available");
                }
                if (getUriMethod == null) {
                    initReflection();
                }
                return (Uri) getUriMethod.invoke(null, context, authority, file);
            } catch (Exception e) {
                Logger.error("Support library FileProvider getUriForFile failed", e);
                return null;
            }
        }

        @Override
        public double benchmark(Context context, int iterations) {
            if (cachedBenchmark >= 0) {
                return cachedBenchmark;
            }
            if (!isAvailable()) {
                return Double.MAX_VALUE;
            }
            try {
                File testFile = new File(context.getCacheDir(), "test_file_provider.txt");
                if (!testFile.exists()) {
                    testFile.createNewFile();
                }
                for (int i = 0; i < 10; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long start = System.currentTimeMillis();
                for (int i = 0; i < iterations; i++) {
                    toUri(context, context.getPackageName() + ".fileProvider", testFile);
                }
                long elapsed = System.currentTimeMillis() - start;
                cachedBenchmark = (double) elapsed / (double) iterations;
                return cachedBenchmark;
            } catch (Exception e) {
                return Double.MAX_VALUE;
            }
        }

        @Override
        public int getPriority() {
            // Between AndroidX and native, so it wins only when AndroidX is missing.
            return 2;
        }

        @Override
        public int getScore() {
            return 85;
        }

        @Override
        public String getDescription() {
            return "Support Library FileProvider";
        }
    }

    /**
     * Process-wide holder of the chosen strategy. getType and getStrategy detect lazily: with
     * autoDetect true every available strategy is ranked, with it false the first available in
     * AndroidX, support, native order is taken, and setType skips detection altogether.
     */
    public static class FileProviderResolver {

        public static volatile FileProviderResolver instance;
        /**
         * Static instances compared by identity in typeOf, so only these objects map to ANDROIDX
         * or SUPPORT.
         */
        public static final AndroidxStrategy androidxStrategy = new AndroidxStrategy();
        public static final SupportStrategy supportStrategy = new SupportStrategy();
        public static final NativeStrategy nativeStrategy = new NativeStrategy();
        public volatile ProviderType type;
        public volatile ProviderStrategy strategy;
        public volatile boolean initialized = false;
        public volatile boolean autoDetect = true;

        /**
         * Double-checked locking; the volatile instance field keeps another thread from seeing a
         * half-built resolver.
         */
        public static FileProviderResolver getInstance() {
            if (instance == null) {
                synchronized (FileProviderResolver.class) {
                    if (instance == null) {
                        instance = new FileProviderResolver();
                    }
                }
            }
            return instance;
        }

        public ProviderType getType() {
            if (!initialized) {
                ensureInitialized();
            }
            return type;
        }

        /**
         * The unlocked initialized check skips the lock after detection, and ensureInitialized
         * rechecks under the lock.
         */
        public ProviderStrategy getStrategy() {
            if (!initialized) {
                ensureInitialized();
            }
            return strategy;
        }

        public final void ensureInitialized() {
            synchronized (this) {
                if (!initialized) {
                    // With auto-detection off, detectDefault runs but initialized stays false, so
                    // each later getType or getStrategy call repeats the fixed-order check under
                    // the lock.
                    if (!autoDetect) {
                        detectDefault();
                        return;
                    }
                    detect();
                    initialized = true;
                }
            }
        }

        /**
         * availableStrategies returns one to three entries because the native strategy reports
         * available unconditionally; a single entry is used as is and several are ranked by
         * pickFastest.
         */
        public final void detect() {
            ProviderStrategy[] allStrategies = availableStrategies();
            if (allStrategies.length == 0) {
                type = ProviderType.NATIVE;
                strategy = nativeStrategy;
            } else if (allStrategies.length == 1) {
                strategy = allStrategies[0];
                type = typeOf(strategy);
            } else {
                strategy = pickFastest(allStrategies);
                type = typeOf(strategy);
            }
        }

        public final ProviderStrategy[] availableStrategies() {
            ArrayList<ProviderStrategy> strategies = new ArrayList<>();
            if (androidxStrategy.isAvailable()) {
                strategies.add(androidxStrategy);
            }
            if (supportStrategy.isAvailable()) {
                strategies.add(supportStrategy);
            }
            if (nativeStrategy.isAvailable()) {
                strategies.add(nativeStrategy);
            }
            return strategies.toArray(new ProviderStrategy[0]);
        }

        /**
         * Keeps the lowest priority, breaking ties by higher score and then by lower benchmark
         * time. The three built-in strategies have distinct priorities, so with AndroidX and
         * support both present AndroidX wins at 1 over support at 2 and native at 3. The array
         * must hold at least one element.
         */
        public final ProviderStrategy pickFastest(ProviderStrategy[] strategies) {
            ProviderStrategy best = strategies[0];
            int bestPriority = best.getPriority();
            int bestScore = best.getScore();
            for (ProviderStrategy s : strategies) {
                if (s.getPriority() < bestPriority) {
                    best = s;
                    bestPriority = s.getPriority();
                    bestScore = s.getScore();
                } else if (s.getPriority() == bestPriority) {
                    if (s.getScore() > bestScore) {
                        best = s;
                        bestScore = s.getScore();
                    } else if (s.getScore() == bestScore && best.benchmark(null, 100) > s.benchmark(null, 100)) {
                        best = s;
                    }
                }
            }
            return best;
        }

        /**
         * Fixed-order choice with no ranking or benchmarks: AndroidX, then support, then native.
         */
        public final void detectDefault() {
            if (androidxStrategy.isAvailable()) {
                type = ProviderType.ANDROIDX;
                strategy = androidxStrategy;
            } else if (supportStrategy.isAvailable()) {
                type = ProviderType.SUPPORT;
                strategy = supportStrategy;
            } else {
                type = ProviderType.NATIVE;
                strategy = nativeStrategy;
            }
        }

        /**
         * Affects only the next detection; a strategy already chosen stays until reset or setType.
         */
        public void disableAutoDetect() {
            synchronized (this) {
                autoDetect = false;
            }
        }

        public boolean isAutoDetect() {
            return autoDetect;
        }

        /**
         * Pins the strategy without checking availability, so a pinned FileProvider strategy whose
         * class is missing makes toUri return null. Marking initialized keeps getStrategy from
         * replacing the choice.
         */
        public void setType(ProviderType manualType) {
            synchronized (this) {
                autoDetect = false;
                type = manualType;
                switch (manualType) {
                    case ANDROIDX:
                        strategy = androidxStrategy;
                        break;
                    case SUPPORT:
                        strategy = supportStrategy;
                        break;
                    case NATIVE:
                    default:
                        strategy = nativeStrategy;
                        break;
                }
                initialized = true;
            }
        }

        public final ProviderType typeOf(ProviderStrategy s) {
            if (s == androidxStrategy) {
                return ProviderType.ANDROIDX;
            }
            if (s == supportStrategy) {
                return ProviderType.SUPPORT;
            }
            return ProviderType.NATIVE;
        }

        /**
         * Forces a fresh auto-detection on the next lookup; the strategies' static probe results
         * and cached benchmarks are kept.
         */
        public void reset() {
            synchronized (this) {
                autoDetect = true;
                initialized = false;
            }
        }
    }
}
