/*
 * An FTP client that keeps the server, credentials, local folder and remote folder as fields.
 * enviarACorporativo uploads every entry of the local folder over this object's own connection and
 * deletes each file that stores successfully. put, getFile, mget and mput each open a separate
 * FTPClient; mget and mput pass each matched name to getFile or put by overwriting the shared
 * fileName field. start only tests that connecting and logging in work, and then disconnects.
 */
package mx.com.telnomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MyFtp extends FTPClient {
    private static Logger log = LogManager.getLogger();

    protected String server;
    protected String login;
    protected String pwd;
    protected String localDir;
    protected String remoteDir;
    protected String fileName;
    protected String extension;

    /**
     * Set from the login results in start, put, mget and mput; stop uses it to decide whether to
     * send logout on this object's connection.
     */
    boolean isLogged = false;

    boolean exists;

    public MyFtp(String server, String login, String pwd, String localDir,
                 String remoteDir) {
        this.server = server;
        this.login = login;
        this.pwd = pwd;
        this.localDir = localDir;
        this.remoteDir = remoteDir;
    }

    /**
     * Se conecta al ftp corporativo y envia todos los archivos pendientes del
     * directorio local, borrando los que se suben con exito
     *
     * @return boolean exito
     */
    public boolean enviarACorporativo() throws IOException {

        // Stays true unless some storeFile call returns false; entries that do not exist or cannot
        // be read are skipped without affecting it.
        boolean exito = true;
        File directorio = new File(localDir);
        // localDir must name an existing directory here, since list() returns null otherwise and
        // the length read below then throws.
        String[] dirEntrada = directorio.list();
        int tamanio = dirEntrada.length;
        // An empty folder opens no connection and returns true.
        if (tamanio > 0) {
            this.connect(server);
            this.login(login, pwd);
            this.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            this.setFileType(FTP.BINARY_FILE_TYPE);
            // remoteDir must be non-null on this path; the empty string keeps the server's default
            // working directory.
            if (!remoteDir.isEmpty()) {
                this.changeWorkingDirectory(remoteDir);
            }
            for (int x = 0; x < tamanio; x++) {

                String archivoASubir = (localDir != null) ? localDir + File.separatorChar + dirEntrada[x] : dirEntrada[x];

                File file = new File(archivoASubir);
                if (file.exists() && file.canRead()) {
                    boolean store;
                    // The stream is closed before the delete below, because some platforms refuse
                    // to delete a file that is still open.
                    try (FileInputStream fis = new FileInputStream(file)) {
                        store = this.storeFile(dirEntrada[x], fis);
                    }
                    if (store) {
                        // Removing the uploaded file keeps the next call from sending it again.
                        file.delete();
                    } else {
                        exito = false;
                    }
                }
            }
            this.disconnect();
        }
        return exito;
    }

    /*Getters y Setters
     * */
    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    //verifica la conexion y el acceso al servidor ftp
    public boolean start() {

        // Returns true only if the connect reply is in the 200-299 range and login succeeds; in
        // every outcome it tries to leave the connection closed.
        try {
            connect(server);

            int reply = getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                disconnect();

                return false;
            }

            this.isLogged = login(login, pwd);

            if (!isLogged) {
                disconnect();
                return false;
            }

            disconnect();

            return true;
        }
        catch (IOException e) {
            if (this.isConnected()) {
                try {
                    disconnect();
                }
                catch (IOException f) {
                    // do nothing
                    return false;
                }
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Si existe el archivo en la ruta, lo sube al ftp, de lo contrario
     * retorna false
     *
     * @return true si el archivo se subio
     */
    public boolean put() {

        // Works on its own client f, not this object's connection; it reads localDir + "/" +
        // fileName and stores it under fileName in remoteDir.
        FTPClient f = new FTPClient();
        try {

            f.connect(server);
            this.isLogged = f.login(login, pwd);

            f.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            f.setFileType(FTP.BINARY_FILE_TYPE);

            if (remoteDir != null) {
                f.changeWorkingDirectory(remoteDir);
            }


            File file = new File((localDir != null) ? localDir + "/" + fileName : fileName );

            if (file.exists() && file.canRead()) {
                boolean store;
                try (FileInputStream fis = new FileInputStream(file)) {
                    store = f.storeFile(fileName, fis);
                }

                f.disconnect();

                return store;
            }

            f.disconnect();
            return false;
        }
        catch (Exception e) {
            try {
                f.disconnect();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();

            return false;
        }
    }

    /**
     * fileNameStart is a regular expression tested with find(), so it can match anywhere in the
     * name: "^FAC" matches names that start with FAC, while plain "FAC" also matches "XFAC1". The
     * result only reflects the last getFile call; with three matches where only the third download
     * succeeds, it returns true.
     */
    public boolean mget(String fileNameStart, String pathDir) {
        boolean retrieve = false;
        FTPClient f = new FTPClient();
        try {
            if (remoteDir == null) {
                return retrieve;
            }
            f.connect(server);
            this.isLogged = f.login(login, pwd);

            // lista los archivos del directorio remoto
            FTPFile[] files = f.listFiles(remoteDir);

            Collection res = new ArrayList();
            for (int i = 0; i < files.length; i++) {

                String postFijo = fileNameStart;
                Pattern patron2 = Pattern.compile(postFijo);
                Matcher encaja2 = patron2.matcher(files[i].getName());
                if (encaja2.find()) {

                    Pattern patron = Pattern.compile(fileNameStart);
                    Matcher encaja = patron.matcher(files[i].getName());
                    if (encaja.find()) {
                        res.add(files[i].getName());
                    }
                }
            }

            if (res == null || res.size() <= 0) {
                return retrieve;
            }

            // Each match is written into the fileName field before getFile reads it, so fileName
            // ends up holding the last matched name.
            for (Iterator i = res.iterator(); i.hasNext();) {
                this.setFileName((String) i.next());
                retrieve = getFile();
            }

            f.disconnect();

            return retrieve;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();

            return retrieve;
        }
    }

    /**
     * Same matching as mget but over local names, trimmed, with each upload done by put on its own
     * connection; the result is the outcome of the last put only.
     */
    public boolean mput(String fileNameEnd) throws IOException {

        boolean deliver = false;
        FTPClient f = new FTPClient();
        try {
            if (localDir == null) {
                return deliver;
            }
            f.connect(server);
            f.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            this.isLogged = f.login(login, pwd);

            File directorio = new File(localDir);
            String[] dirEntrada = directorio.list();

            Collection res = new ArrayList();

            // If localDir is not a directory, dirEntrada is null; the exception this raises is
            // caught below and the method returns false.
            for (int i = 0, size = dirEntrada.length; i < size; i++) {
                String postFijo = fileNameEnd;
                Pattern patron2 = Pattern.compile(postFijo);
                Matcher encaja2 = patron2.matcher(dirEntrada[i].trim());
                if (encaja2.find()) {

                    Pattern patron = Pattern.compile(fileNameEnd);
                    Matcher encaja = patron.matcher(dirEntrada[i].trim());
                    if (encaja.find()) {
                        res.add(dirEntrada[i].trim());
                    }
                }
            }

            if (res == null || res.size() <= 0) {
                return deliver;
            }

            for (Iterator i = res.iterator(); i.hasNext();) {
                this.setFileName((String) i.next());
                deliver = this.put();
            }

            f.disconnect();
            return deliver;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return deliver;
        }
    }

    /**
     * Closes this object's own session only, and ignores any errors; the separate clients used by
     * put, getFile, mget and mput are not touched here.
     */
    public void stop() {
        try {
            if (this.isLogged) {
                logout();
            }
        }
        catch (Exception e) {
            // do nothing
        }

        try {
            if (this.isConnected()) {
                disconnect();
            }
        }
        catch (IOException e) {
            // do nothing
        }

    }

    public boolean ascii() throws IOException {
        return setFileType(FTP.ASCII_FILE_TYPE);

    }

    public boolean binary() throws IOException {
        return setFileType(FTP.BINARY_FILE_TYPE);
    }

    /**
     * Downloads fileName only if an exact name match appears in the remoteDir listing, then
     * deletes the remote copy; a missing file or any error returns false.
     */
    public boolean getFile() {
        boolean retrieve = false;
        boolean existe = false;
        boolean fulltrans = false;
        String fileName = this.fileName;

        FTPClient f = new FTPClient();
        try {
            f.connect(server);
            f.login(login, pwd);

            // lista los archivos del directorio remoto
            FTPFile[] files = f.listFiles(remoteDir);

            for (int i = 0; i < files.length; i++) {
                String nombreTemporalFtp = files[i].getName();
                if (nombreTemporalFtp.equals(fileName)) {
                    existe = true;
                }
            }
            if (existe) {
                if (remoteDir != null) {
                    f.changeWorkingDirectory(remoteDir);
                }

                // localDir is joined with no separator, so it must end with one: "/tmp/" + "a.xml"
                // gives "/tmp/a.xml".
                File file = new File((localDir != null) ? (localDir + fileName) : fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    retrieve = f.retrieveFile(fileName, fos);
                }
                fulltrans = retrieve;
            }

            // The remote file is deleted only when retrieveFile downloaded it.
            if (fulltrans) {
                f.deleteFile(fileName);
            }

            f.disconnect();
        }
        catch (Exception e) {
            try {
                f.disconnect();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }

        return retrieve;
    }

    /**
     * Sends DELE on this object's connection and returns true only for a 200-299 reply.
     */
    @Override
    public boolean deleteFile(String fileName) throws IOException {
        return FTPReply.isPositiveCompletion(dele(fileName));
    }
}
