package gov.pelraro.mustang.platform;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/*
 * MUSTANG File Utility Class
 * 
 * This class contains a number of utility methods for the application.  It can
 * persist messages to disk, as well as manage their maintenance and archiving.
 * It also provides a number of utility functions, such as converting files to
 * byte arrays, copying between various streams.
 */
public class FileAdapter 
{
    protected static Logger log = Logger.getLogger(FileAdapter.class);

    private static String root = "../../data";

    private static final String MESSAGE_ARCHIVE_DIR = "MUSTANG_MESSAGE_LOGS";
    private static final String MESSAGE_ROUTE_DIR   = "MUSTANG_ROUTE";
    private static final String LOG_ARCHIVE_DIR     = "MUSTANG_CLIENT_LOGS";
    private static final String ARCHIVE_DIR         = "MUSTANG_ARCHIVES";
    private static final String AUTO_UPDATE_DIR     = "../auto-update/";
    private static final String UPLOAD_DIR          = "UPLOAD";
    private static final String ATTACHMENT_DIR      = "MUSTANG_ATTACHMENTS";
    private static final String TEMP_DIR            = "MUSTANG_TEMP";
    private static final String TRAINING_DIR        = "MUSTANG_TRAINING";

    // utility for bytes free finder
    public static final Pattern BYTESFREE = Pattern.compile("Dir\\(s\\)\\s*(\\d+) bytes free",
                                                            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    public static final long MEGS = 1024*1024;

    /** directory containing persisted messages */
    private static File messageArchiveDir;
    private static File messageRouteDir;
    /** directory containing persisted logs */
    private static File logArchiveDir;
    /** directory containing zipped archives */
    private static File archiveDir;
    /** directory containing autoupdates */
    private static File autoupdateDir;
    /** directory for uploaded files */
    private static File uploadDir;
    /** directory for storing message attachments */
    private static File attachmentDir;
    /** directory for temporary files  */
    private static File tempDir;
    /** directory for training zips  */
    private static File trainDir;

    /** list of allowed extensions for attachments */
    private static String attachmentExtensionList = "bmp,csv,doc,gif,jpg,pdf,sds,tif,txt,xls,xml,zip";
    private static List attachmentFileExtensions = new ArrayList(Arrays.asList(attachmentExtensionList.split(",")));

    /**
     * Generic Constructor creates the directories under the default data directory
     */
    public FileAdapter()
        { initDirs(); }


    /**
     * Constructor that sets the data directory and creates the directories under it
     */
    public FileAdapter(String root)
        { this.root= root; initDirs(); }


    /**
     * Validate chosen file is of attachment type
     */
    public static void validateAttachmentExtension(String fileName)
    {
        String elements[] = fileName.split("\\.");
        log.debug("file parts and length="+elements+"|"+elements.length);

        if (elements.length < 2)
            throw new RuntimeException("File contains no extensions");

        String extension = elements[(elements.length - 1)].toLowerCase();
        if (!attachmentFileExtensions.contains(extension))
            throw new RuntimeException("File must be one of:  "+
                attachmentExtensionList.replaceAll(",", ", "));
    }


    /**
     * Create a directory structure from a specific path
     * @param path Path to create
     * @returns Directory created or <B>null</B> if the path could not be constructed 
     *          or not a directory
     */
    private static File createDir(String path)
    {
        if (path == null)
        {
            log.error("Cannot create null directory");
            return null;
        }
        return createDir(new File(path));
    }

    /**
     * Create a directory structure for a specific directory
     * @param dir Directory to create
     * @returns Directory created or <B>null</B> if the path could not be constructed or not a directory
     */
    private static File createDir(File dir)
    {
        if (dir == null)
        {
            log.error("Cannot create null directory");
            return null;
        }
        if (dir.exists())
        {
            if (!dir.isDirectory())
            {
                log.error("The path is a file, not a directory: " + dir.getAbsolutePath());
                return null;
            }
        }
        else if (!dir.mkdirs())
        {
            log.error("Could not crate directories for path: " + dir.getAbsolutePath());
            return null;
        }
        return dir;
    }

    /**
     * Intializes the core directories
     */
    private static void initDirs()
    {
        if (!root.endsWith("/"))
            root += "/";

        messageArchiveDir = createDir(root + MESSAGE_ARCHIVE_DIR);
        messageRouteDir   = createDir(root + MESSAGE_ROUTE_DIR);
        logArchiveDir     = createDir(root + LOG_ARCHIVE_DIR);
        archiveDir        = createDir(root + ARCHIVE_DIR);
        autoupdateDir     = createDir(root + AUTO_UPDATE_DIR);
        uploadDir         = createDir(root + UPLOAD_DIR);
        attachmentDir     = createDir(root + ATTACHMENT_DIR);
        tempDir           = createDir(root + TEMP_DIR);
        trainDir          = createDir(root + TRAINING_DIR);
    }


    /**
     * Checks to see if a specific file or directory exists on disk
     * @param path The path to evaluate
     * @return True if the path exists on disk, false if it does not
     *         exist or is null
     */
    public static boolean fileExists(String path)
        { return path == null ? false : new File(path).exists(); }


    public static byte[] fileChecksum(File file)
    {
        MessageDigest md    = null;
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(file);
            md  = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[16384];
            int read   = 0;

            while((read = fis.read(buf)) != -1)
                { md.update(buf, 0, read); }
            return md.digest();
        }
        catch (Exception ex)
            { throw new RuntimeException(ex); }
        finally
        {
            if (md != null)
                md.reset();
            try
                { if (fis != null) { fis.close(); } }
            catch (Exception ignored) { log.debug("Could not close Stream"); }
        }
    }


    /**
     * Determines if a particular file exists in the upload directory
     * @param filename Name of the file in the upload directory
     * @return <B>True</B> if the file exists, otherwise <B>false</B>
     */
    public static boolean uploadExists(String filename) throws Exception
        { return (uploadDir == null ? false : getUploadFile(filename).exists()); }

    /**
     * Saves a message into the archive/log
     */
    public static void persistMessage(byte[] data, Long uid, String type)
    {
        if (messageArchiveDir == null)
        {
            log.error("Cannot persist message: directory does not exist");
            return;
        }

        // get and write file to disk
        File logFile = new File(messageArchiveDir, uid + "." + type + ".txt");
        writeToDisk(data, logFile);
    }

    public static File persistRouting(byte[] data, String id)
    {
        if (messageRouteDir == null)
        {
            log.error("Cannot persist routed-message: directory does not exist");
            return null;
        }

        // get and write file to disk
        File message = new File(messageRouteDir, id + ".txt");
        if (message.exists())
            return null;

        writeToDisk(data, message);
        return message;
    }

    public static File getRouting(String id)
        { return new File(messageRouteDir, id + ".txt"); }

    public static File[] listRoutings()
        { return messageRouteDir.listFiles(); }

    public static void persistLog(byte[] data, String id)
    {
        if (logArchiveDir == null)
        {
            log.error("Cannot persist log: directory does not exist");
            return;
        }

        // get and write file to disk
        File logFile = new File(logArchiveDir, id + ".log");
        if (logFile.exists())
            logFile.delete();

        writeToDisk(data, logFile);
    }

    /**
     * Saves the latest script and jar to disk
     */
    public static void persistAutoupdate(byte[] script, byte[] archive, String version,
                                         String scriptFile, String archiveFile)
    {
        if (autoupdateDir == null)
        {
            log.error("Cannot persist autoupdate: base directory does not exist");
            return;
        }

        if (version == null)
        {
            log.error("Cannot persist autoupdate: version not set");
            return;
        }
        File dir = createDir(new File(autoupdateDir, version));

        writeToDisk(script, new File(dir, scriptFile));
        writeToDisk(archive, new File(dir, archiveFile));
    }


    /**
     * Creates the autoupdate directory for the given version
     */
    public static void configAutoupdate(byte[] script, byte[] archive, String version)
    {
        if (autoupdateDir == null)
        {
            log.error("Cannot persist autoupdate: base directory does not exist");
            return;
        }

        if (version == null)
        {
            log.error("Cannot persist autoupdate: version not set");
            return;
        }
        createDir(new File(autoupdateDir, version));
    }


    /**
     * Saves a message into the attachment directory
     */
    public static void persistAttachment(byte[] data, String filename)
    {
        if (attachmentDir == null)
        {
            log.error("Cannot persist attachment: base directory does not exist");
            return;
        }

        if (filename == null)
        {
            log.error("Cannot persist attachment without a name");
            return;
        }
        // get and write file to disk
        writeToDisk(data, new File(attachmentDir, filename));
    }


    public static File getAutoupdateDir()
        { return autoupdateDir; }


    public static File getMessageArchiveDir()
        { return messageArchiveDir; }


    public static File getAutoupdateDir(String version)
        { return new File(autoupdateDir, version); }


    /**
     * The version directories under the autoupdate directory, or none when it does not exist
     */
    public static File[] getAutoupdateDirectories()
    {
        File[] dirs = autoupdateDir == null ? null : autoupdateDir.listFiles(new FileFilter()
            { public boolean accept(File f) { return f.isDirectory(); } });
        return dirs == null ? new File[0] : dirs;
    }


    /**
     * A file of the given name directly under the data directory
     */
    public static File getDataDirFile(String name)
        { return new File(root, name); }

    public static File getUploadFile(String filename) throws Exception
    {
        if (uploadDir == null)
            throw new Exception("Directory for uploads does not exist");
        return new File(uploadDir, filename);
    }

    public static File getTrainingFile(String filename) throws Exception
    {
        if (trainDir == null)
            throw new Exception("Directory for training does not exist");
        return new File(trainDir, filename);
    }

    public static File getAttachmentFile(String filename) throws Exception
    {
        if (attachmentDir == null)
            throw new Exception("Directory for attachments does not exist");
        return new File(attachmentDir, filename);
    }

    public static File getArchiveFile(String filename) throws Exception
    {
        if (archiveDir == null)
            throw new Exception("Directory for attachments does not exist");
        return new File(archiveDir, filename);
    }

    private static FileFilter beforeDateFilter(final String starts, final String extension,
                                               final long time) 
    {
        return new FileFilter()
        {
            public boolean accept(File f)
            {
                if (f != null && f.getName().endsWith(extension) && 
                    f.getName().startsWith(starts) && 
                    f.lastModified() > time)
                    return true;
                return false;
            }  
        };
    }

    public static File[] getArchiveFiles(String type, Date after)
    {
        FileFilter filter = beforeDateFilter(type, ".zip", after.getTime());
        return archiveDir.listFiles(filter);
    }

    public static File getTempFile() throws IOException
    {
        if (tempDir == null)
            throw new IOException("Directory for temporary file does not exist");
        return File.createTempFile("mustang", null, tempDir);
    }

    public static void deleteAttachmentFile(String filename) throws Exception
    {
        if (attachmentDir == null)
            throw new Exception("Directory for attachments does not exist");
        (new File(attachmentDir, filename)).delete();
    }

    public static File getRootOfPath(String path)
    {
        if (path == null)
            return null;

        File file = new File(path);
        while (file.getParentFile() != null)
            file = file.getParentFile();
        return file;
    }

    /**
     * Return a listing of all files within the upload directory
     */
    public static File[] listUploads()
        { return uploadDir.listFiles(); }
    /**
     * Return a listing of all client logs
     */
    public static File[] listClientLogs()
        { return logArchiveDir.listFiles(); }

    public static File[] listMessages(String type, boolean include)
    {
        FileFilter filter = createFilter(type + ".txt", include);
        return messageArchiveDir.listFiles(filter);
    }

    public static File[] listMessagesYesterday(String type, boolean include)
    {
        FileFilter filter = createYesterdayFilter(type + ".txt", include, getMidnight());
        return messageArchiveDir.listFiles(filter);
    }

    public static File[] listMessagesFrom(String type, boolean include, long time)
    {
        FileFilter filter = createYesterdayFilter(type + ".txt", include, time);
        return messageArchiveDir.listFiles(filter);
    }

    public static File[] listArchives()
        { return archiveDir.listFiles(); }

    private static FileFilter createFilter(final String namePattern, final boolean include) 
    {
        return new FileFilter()
        {
            public boolean accept(File file)
            {
                return (file == null ? false : include == file.getName().endsWith(namePattern));
            }  
        };
    }

    /**
     * Used to create a file filter to get all files modified before
     * the given time
     * @param namePattern File patten to match
     * @param include     True if the file should be included
     * @param time        Time to compare for modification date
     * @return A configured file filter 
     */
    private static FileFilter createYesterdayFilter(final String  namePattern, 
                                                    final boolean include, 
                                                    final long time) 
    {
        FileFilter f = new FileFilter()
        {
            public boolean accept(File f) 
            {
                if (f == null)
                    return false;

                if (namePattern != null && include != f.getName().endsWith(namePattern))
                    return false;

                if (f.lastModified() < time)
                    return true;

                return false;
            }
        };

        return f;
    }

    public static long getMidnight()
    {
        Calendar c = Calendar.getInstance();
        // reset hour, minutes, seconds and millis
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * List all files in a specific directory
     */
    public static File[] listAppServerLogs(String path)
    {
        if (path == null)
            return null;

        File f = new File(path);
        if (!f.exists())
            return null;

        return f.listFiles();
    }

    /*-------------------------------------------------------------------------
      Writes the bytes to the given file, logging any failure
      ----------------------------------------------------------------------*/
    public static void writeToDisk(byte[] data, File file)
    {
        try { pumpBytesToStream(data, new FileOutputStream(file), true); }
        catch (Exception ioe)
            { log.fatal("problem writing file to disk: " + file.toString(), ioe); }
    }

    /*-------------------------------------------------------------------------
      Reads the whole file at the given path into a byte array
    ----------------------------------------------------------------------*/
    public static byte[] getBytesFromFile(String path) throws IOException
        { return getBytesFromFile(new File(path)); }

    /*-------------------------------------------------------------------------
      Reads the whole file into a byte array
    ----------------------------------------------------------------------*/

    public static byte[] getBytesFromFile(File file) throws IOException
    {
        // read in file to byte array
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pumpFileToStream(file, out, true);
        return out.toByteArray();
    }

    /*-------------------------------------------------------------------------
      1. Copies the bytes of the file to the OutputStream
      2. Closes the file, and out if closeOut is set
      -----------------------------------------------------------------------*/
    public static void pumpFileToStream(File file, OutputStream out, boolean closeOut)
        throws IOException
        { pumpStreamToStream(new FileInputStream(file), out, closeOut); }
  

    /*-------------------------------------------------------------------------
      1. Copies the byte array to the OutputStream
      2. Closes out if closeOut is set
      ----------------------------------------------------------------------*/
    public static void pumpBytesToStream(byte[] data, OutputStream out, boolean closeOut)
        throws IOException
        { pumpStreamToStream(new ByteArrayInputStream(data), out, closeOut); }
  

    /*-------------------------------------------------------------------------
      1. Copies bytes from the InputStream in to the OutputStream
      2. Closes in, and out if closeOut is set
      3. Returns an MD5 Hash of the written bytes
      ----------------------------------------------------------------------*/
    public static byte[] pumpStreamToStream(InputStream in, OutputStream out, boolean closeOut)
        throws IOException
    {
        MessageDigest md    = null;
        try { md = MessageDigest.getInstance("MD5"); }
        catch (NoSuchAlgorithmException nsae) 
            { log.error("Could not find MD5 Message digest: " + nsae); }

        int count = 0;

        try
        {
            if (in == null)
                return null;

            byte b[] = new byte[16384];
            while((count = in.read(b)) != -1)
            {
                out.write(b, 0, count);
                if (md != null)
                    md.update(b, 0,count);
            }

            return (md == null ? null : md.digest());
        }
        finally
        {
            if (in  != null) in.close();
            if (closeOut && out != null) out.close();
        }
    }


    public static void delete(List files)
    {
        if (files == null)
            return;

        for (Iterator i = files.iterator(); i.hasNext();)
        {
            File file = (File)i.next();
            if (file == null)
                continue;
            if (!file.delete())
                throw new RuntimeException("Could not delte file '" + file.getName() + "'");
        }
    }

    private static final SimpleDateFormat ARCHIVE_DATE_FORMATTER = new SimpleDateFormat("yyyyMMdd");
    

    public static void archiveAndDelete(String type, Date time, File f[])
    {
        if (f == null || f.length == 0 || time == null || type == null)
            throw new IllegalArgumentException("incorrect input parameters");
        try
        {
            List files = Arrays.asList(f);
            archive(files, type, time);
            delete(files);
        }
        catch (RuntimeException re)
            { log.error("Could not archive yesterday's " + type, re); }
    }

    public static void archive(List files, String type)
        { archive(files, type, null); }

    public static void archive(List files, String type, Date date)
    {
        if (files == null || type == null)
            return;
        int i = 0;
        String archiveName  = type + "_" + ARCHIVE_DATE_FORMATTER.format(date == null ? 
                                                                         new Date() : date);
        File archive = null;
        do
            {
                archive = new File(archiveDir, archiveName + (i++ == 0 ? "" : 
                                                              ("-" + (i-1))) + ".zip");
            }
        while (archive.exists());

        // create an archive and copy the selected files to it
        ZipOutputStream zos = null;
        try
        {
            zos = new ZipOutputStream(new FileOutputStream(archive));
            zos.setLevel(Deflater.BEST_COMPRESSION);

            for (Iterator j = files.iterator(); j.hasNext();)
            {
                File file = (File)j.next();
                if (file == null)
                    continue;
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zos.putNextEntry(entry);
                pumpFileToStream(file, zos, false);
            }
            zos.close();
        }
        catch (FileNotFoundException fnfe)
        {
            // a file to archive that cannot be opened leaves an open, partial archive
            if (zos != null)
                try { zos.close(); } catch (IOException anyway) { }
            archive.delete();
            throw new RuntimeException("Could not create zip file '" + archive.getName() + "': " + fnfe, fnfe);
        }
        catch (IOException ioe)
        {
            if (zos != null)
                try { zos.close(); } catch (IOException anyway) { }
            archive.delete();
            throw new RuntimeException("Error writing archive '" + archive.getName() + "': " + ioe, ioe);
        }
    }


    /**
     * Takes a list of files, and copies them in bulk to another directory
     * 
     * @param files Files to be copied
     * @param s     Directory to copy the files to
     * @throws IOException If a file already exists in the directory or could not be copied
     */
    public static void copyTo(List files, String s) throws IOException
    {
        if (files == null || s == null)
            return;
        File share = new File(s);
        if (!share.exists())
            throw new RuntimeException("Share does not exist");

        for (Iterator i = files.iterator(); i.hasNext();)
        {
            File file = (File)i.next();
            if (file == null)
                continue;

            File copy = new File(share, file.getName());
            if (copy.exists())
                throw new IOException("File '" + file.getName() +
                                      "' already exists on the share '" + share.getAbsolutePath() + "'");
            OutputStream out = new FileOutputStream(copy);
            try { pumpFileToStream(file, out, true); }
            catch (IOException ioe)
                {
                    out.close();
                    throw new IOException("Could not copy file '" + file.getName() +
                                          "' to share '" + share.getAbsolutePath() + "': " + ioe.getMessage());
                }
        }
    }

    public static void main(String[] args) throws Exception
    {
    }


    /**
     * Returns the number of available megabytes on a mounted
     * drive volume
     */
    public static long getFreeSpaceOnDrive(String drive) throws Exception
    {
        if (drive == null)
            throw new Exception("could not parse");

        File volume = new File(drive);
        if (!volume.exists())
            throw new Exception("could not parse");

        return volume.getUsableSpace()/MEGS;
    }


    /**
     * Returns the total size in megabytes of the files directly
     * inside a directory
     */
    public static long getSizeOfDirectory(String dir)
    {
        long size = 0;
        File f = new File(dir);
        if (f.isDirectory())
        {
            String [] files = f.list();
            for (int i=0; i<files.length; i++)
            {
                String filename = files[i];
                File temp = new File(dir + "/" + filename);
                if (temp.isFile())
                    size += temp.length();
            }

        }
        return size/MEGS;
    }

    /**
     * Writes the file as a zip archive to its own path
     * 
     * @param file  The file to be archived
     */
    public static void compress(File file)
    {
        ZipOutputStream zos = null;
        try
        {
            if (file != null)
            {
                // read the file and its time before opening it for writing truncates it
                byte[] data = getBytesFromFile(file);
                long time = file.lastModified();
                zos = new ZipOutputStream(new FileOutputStream(file));
                zos.setLevel(Deflater.BEST_COMPRESSION);

                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(time);
                zos.putNextEntry(entry);
                pumpBytesToStream(data, zos, false);
                zos.close();
            }
        }
        catch (FileNotFoundException fnfe)
            { throw new RuntimeException("Could not create zip file '" + file.getName() + "'"); }
        catch (IOException ioe)
        {
            if (zos != null)
                try { zos.close(); } catch (IOException anyway) { }
            file.delete();
            throw new RuntimeException("Error writing archive '" + file.getName() + "': " + ioe, ioe);
        }
    }

    private static final Pattern TRAINING_VERSION = 
        Pattern.compile("LRN_RM_training_([\\.\\d]+).zip", Pattern.CASE_INSENSITIVE);

    public static File getLatestTrainingZip()
    {
        File[] files = trainDir.listFiles();
        float latest = 0;
        File latestZip = null;

        for (int i=0; i<files.length; i++)
        {
            File f = files[i];
            String name = f.getName();
            if (name.endsWith(".zip") && CBTVersionOf(name) > latest)
            {
                latest = CBTVersionOf(name);
                latestZip = f;
            }
        }
        return latestZip;
    }


    /**
     * Determines the version # based upon the archive name
     */
    private static float CBTVersionOf(String name)
    {
        Matcher m = TRAINING_VERSION.matcher(name);
        float version = 0;
        if (m.find())
        {
            try
                { version = Float.parseFloat(m.group(1)); }
            catch (Exception ex)
                { log.error("Unable to parse training version: " + name); }
        }
        return version;
    }


    public static File getTrainingZip(String archiveName)
    {
        File[] files = trainDir.listFiles();
        for (int i=0; i<files.length; i++)
        {
            File f = files[i];
            String name = f.getName();
            if (name.equals(archiveName))
                return f;
        }
        return null;
    }

    public static File getTrainingDir()
        { return trainDir; }
}
