/*
 * Gives each installation a stable random id. The first call writes a UUID to a file in the app's
 * private files directory. Later calls and later launches read that file back, and the value is
 * cached in a static field. The method is synchronized, so concurrent first calls in one process
 * do not both write the file. Any I/O error is rethrown as a RuntimeException.
 */
package com.zensatra.superplan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId;

    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installationFile = new File(context.getFilesDir(),
                    "INSTALLATION");
            try {
                if (!installationFile.exists()) {
                    writeRandomId(installationFile);
                }
                installationId = readFile(installationFile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readFile(File installationFile) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installationFile, "r");
        // Reads the whole file, which holds the UUID text that writeRandomId wrote.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeRandomId(File installationFile) throws IOException {
        FileOutputStream out = new FileOutputStream(installationFile);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
