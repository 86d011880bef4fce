// Stand-in for the Dropbox SDK v1: a small working replacement of the Dropbox server. Files are
// kept in a folder on this machine named by the system property "dropbox.stub.dir" (default:
// <java.io.tmpdir>/dropbox-stub); a remote path such as "/Backup.zip" is that file in the folder.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DropboxAPI<SESS_T extends Session> {

    /** Metadata of a stored file. */
    public static class Entry {
    }

    /** An upload that runs when upload() is called. */
    public interface UploadRequest {
        /**
         * Unlike the SDK's UploadRequest, this interface has no abort(), so an upload under way
         * cannot be cancelled.
         */
        Entry upload() throws DropboxException;
    }

    /** The contents of a stored file. */
    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    protected final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    static File storeDir() {
        return new File(System.getProperty("dropbox.stub.dir",
                System.getProperty("java.io.tmpdir") + "/dropbox-stub"));
    }

    private void assertAuthenticated() throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    /**
     * rev is ignored and the current file is always returned, whereas the SDK fetches the given
     * revision when rev is not null.
     */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        assertAuthenticated();
        File file = new File(storeDir(), path);
        if (!file.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    "File not found: " + path, null);
        }
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        assertAuthenticated();
        return new FileUploadRequest(path, is, length, listener);
    }

    private static class FileUploadRequest implements UploadRequest {
        private final String path;
        private final InputStream in;
        private final long length;
        private final ProgressListener listener;

        FileUploadRequest(String path, InputStream in, long length, ProgressListener listener) {
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }

        @Override
        public Entry upload() throws DropboxException {
            File target = new File(storeDir(), path);
            File folder = target.getParentFile();
            folder.mkdirs();
            // The bytes go to a side file first, so a failed upload leaves the stored file as it was.
            File part = new File(folder, "." + target.getName() + ".part");
            long done = 0;
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if ((listener != null) && (now - lastReport >= listener.progressInterval())) {
                            listener.onProgress(done, length);
                            lastReport = now;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (done != length) {
                    part.delete();
                    throw new DropboxPartialFileException(done);
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                part.delete();
                throw new DropboxIOException(e);
            }
            if (listener != null) {
                listener.onProgress(done, length);
            }
            // The returned Entry carries no metadata, unlike the SDK's, which describes the stored
            // file (path, size, revision).
            return new Entry();
        }
    }
}
