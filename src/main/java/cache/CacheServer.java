/*
 * Maps remote media URLs to files in the app's cache directory and fills that directory in the
 * background. getProxyUrl names the file with the CacheNameGenerator. On a hit it refreshes the
 * file's modified time and returns a file URI; on a miss it queues download and returns the URL
 * unchanged. download writes to a ".download" file and renames it into place only after a full
 * read, then trim removes the oldest-modified files until both limits hold.
 */
package cache;

import android.content.Context;
import android.net.Uri;

import com.zensatra.superplan.widget.CacheNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Media cache for the audio and video players. getProxyUrl hands back a local file for a URL that
 * was fully downloaded before; otherwise the URL itself, and the file is fetched in the
 * background for the next time. The cache keeps at most maxCacheSize bytes and maxFileCount
 * files, dropping the least recently used first.
 */
public class CacheServer {
    private final File dir;
    private final CacheNameGenerator nameGenerator;
    private final long maxCacheSize;
    private final int maxFileCount;
    /**
     * A single thread runs downloads one at a time, in the order requested. A URL asked for again
     * before its file is in place gets queued again.
     */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();

    private CacheServer(Builder builder) {
        dir = new File(builder.context.getCacheDir(), "video-cache");
        dir.mkdirs();
        nameGenerator = builder.nameGenerator;
        maxCacheSize = builder.maxCacheSize;
        maxFileCount = builder.maxFileCount;
    }

    public String getProxyUrl(String url) {
        // Values that are not http, such as null or a local path, pass through unchanged.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File file = new File(dir, nameGenerator.generate(url));
        if (file.exists()) {
            // Updating the modified time marks the file as recently used, and that time is the
            // order trim evicts by.
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        downloader.execute(() -> download(url, file));
        return url;
    }

    private void download(String url, File file) {
        // Data first goes to a ".download" file, so getProxyUrl never finds a half-written file
        // under the final name.
        File part = new File(file.getPath() + ".download");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure removes the partial file, so the next request for the URL queues the
            // download again.
            part.delete();
            return;
        }
        if (part.renameTo(file)) {
            trim();
        }
    }

    private void trim() {
        // Files still being downloaded are left out of the totals and never deleted here.
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Deletes the oldest files first while either limit is exceeded. For example, with
        // maxFileCount 3 and five files under the size limit, the two oldest are deleted and the
        // loop stops at three files.
        for (int i = 0; i < files.length && (total > maxCacheSize || files.length - i > maxFileCount); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private final Context context;
        private CacheNameGenerator nameGenerator = new CacheNameGenerator();
        /**
         * Defaults are 512 MiB and effectively no limit on the file count.
         */
        private long maxCacheSize = 512L * 1024 * 1024;
        private int maxFileCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setNameGenerator(CacheNameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        public CacheServer build() {
            return new CacheServer(this);
        }
    }
}
