/*
 * Zips the whole workspace directory into a file named backup_ plus a timestamp to the second,
 * created in that same directory. run opens the archive, and zipDirectory walks the tree
 * recursively. Each file is stored under workspace/ with forward slashes, and each subdirectory
 * gets its own SubProgressMonitor. Top-level files whose names start with backup_ are skipped, so
 * earlier backups and the archive being written are not nested. CoreException and IOException are
 * rethrown wrapped in InvocationTargetException, and the ZIP stream is closed in finally.
 */
package de.garvovio.banking.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Workspace backup implementation.
 */
public final class WorkspaceBackup implements IRunnableWithProgress {

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException {
        IFileStore root = EFS.getLocalFileSystem().getStore(Platform.getLocation());
        // The pattern yields names such as backup_yyyyMMdd_HHmmss.zip. Two backups within the same
        // second would get the same name.
        String backupName = "backup_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".zip";
        IFileStore destinationStore = root.getChild(backupName);

        ZipOutputStream zos = null;
        try {
            IFileInfo info = root.fetchInfo();
            // If the workspace directory does not exist, no archive is created and zos stays null,
            // so finally does nothing.
            if (!info.exists()) {
                return;
            }
            // The archive is created inside the directory being zipped, which is why zipDirectory
            // skips paths starting with backup_.
            zos = new ZipOutputStream(destinationStore.openOutputStream(EFS.NONE, null));
            monitor.beginTask(Messages.getString("WorkspaceBackup.title"), IProgressMonitor.UNKNOWN);
            zipDirectory(zos, root, null, monitor);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.garvovio.banking.database", Status.OK,
                            "Failed to close ZIP output stream!", e));
                }
            }
        }
    }

    private boolean zipDirectory(ZipOutputStream zos, IFileStore root, String sourcePath, IProgressMonitor monitor)
            throws CoreException, IOException {
        boolean backupFileFound = true;
        IFileStore[] files;
        // A null sourcePath means the workspace root; otherwise the relative path is resolved from
        // root.
        if (sourcePath == null) {
            files = root.childStores(EFS.NONE, null);
        } else {
            IFileStore sub = root.getChild(sourcePath);
            files = sub.childStores(EFS.NONE, null);
        }
        if (sourcePath == null) {
            // Each entry is worth 10000 ticks. For example, 5 children give a total of 50000, and
            // each file or subdirectory consumes 10000 of it.
            monitor.beginTask(Messages.getString("WorkspaceBackup.title"), files.length * 10000);
        } else {
            monitor.beginTask(sourcePath, 10000);
        }
        monitor.subTask(sourcePath);
        // One 64 KiB buffer is reused for every file copied at this directory level.
        byte[] buffer = new byte[65536];
        InputStream is = null;
        for (IFileStore store : files) {
            String path;
            if (sourcePath == null) {
                path = store.getName();
            } else {
                // The path is built with the platform separator, and the ZIP entry name converts
                // it to '/'. For example, data\db on Windows becomes workspace/data/db.
                path = sourcePath + File.separator + store.getName();
            }
            monitor.subTask(path);
            if (store.fetchInfo().isDirectory()) {
                // Directories are always descended into; only files are checked against the
                // backup_ prefix.
                backupFileFound &= zipDirectory(zos, root, path, new SubProgressMonitor(monitor, 10000));
            } else if (!path.startsWith("backup_")) {
                try {
                    ZipEntry zipEntry = new ZipEntry("workspace/" + path.replace(File.separatorChar, '/'));
                    zos.putNextEntry(zipEntry);
                    is = store.openInputStream(EFS.NONE, null);
                    int r;
                    // Copies until read returns -1 at end of stream. Only positive counts are
                    // written.
                    do {
                        r = is.read(buffer);
                        if (r > 0) {
                            zos.write(buffer, 0, r);
                        }
                    } while (r > 0);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        Activator
                                .getDefault()
                                .getLog()
                                .log(new Status(IStatus.ERROR, "de.garvovio.banking.database", Status.OK,
                                        "Failed to close input stream on file: " + store.toString(), e));
                    }
                    is = null;
                }
                monitor.worked(10000);
            }
        }
        // Marks this level's monitor complete, which for a subdirectory settles its share of the
        // parent's work.
        monitor.done();
        return backupFileFound;
    }

}
