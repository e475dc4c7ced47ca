package gov.pelraro.ebxml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility class to load resources either as relative file system paths, absolute file paths, class loaded paths,
 * or class loaded relative path.
 * <P/>
 * Note that to keep this logic uniform across all environments, a resource specified as a relative path should <u>not</u>
 * be prepended with '/'.
 */
public class ResourceLocator
{
    protected static Log log = LogFactory.getLog(ResourceLocator.class);

    public static final int TYPE_FS = 1;
    public static final int TYPE_CL = 2;

    public static final ResourceLocator FILESYSTEM = new ResourceLocator(TYPE_FS);
    public static final ResourceLocator CLASSLOADER = new ResourceLocator(TYPE_CL);

    private int type;
    private HashMap<String, Resource> modifiedCache = new HashMap<String, Resource>();

    /**
     * Private constructor to enforce usage through the FILESYSTEM and CLASSLOADER references.
     * @param locatorType the type of locator to use
     */
    private ResourceLocator(int locatorType)
    {
        // everything that is not TYPE_FS is TYPE_CL
        type = (TYPE_FS == locatorType) ? TYPE_FS : TYPE_CL;
    }

    /**
     * Gets a resource as an input stream.
     * @param resource the name of the resource
     * @return the input stream for the resource or null if the resource could not be obtained
     */
    private InputStream getResource(String resource)
    {
        if (type == TYPE_FS)
        {
            InputStream is;
            try
            {
                is = new FileInputStream(resource);
            }
            catch (FileNotFoundException fnfe)
            {
                is = null;
            }
            return is;

        }
        else
        {
            return getClass().getClassLoader().getResourceAsStream(resource);
        }
    }

    /**
     * Gets the last modified time of a resource.
     * @param resource the name of the resource
     * @return the last modified time fo the resource (in milliseconds since the epoch) or 0 if it cannot be determined
     */
    private long getModifiedTime(String resource)
    {
        return (type == TYPE_FS) ? new File(resource).lastModified() : 0;
    }

    /**
     * Gets a resource as an input stream, but only if it has been modified since the last call to this (same) method
     * for the same resource.
     * @param resource the name of the resource
     * @return the input stream for the resource or null of the resource has not been modified or could not be obtained
     */
    public static InputStream getIfModified(String resource)
    {
        if (resource == null) return null;
        Resource r = FILESYSTEM.modifiedCache.get(resource);
        if (r == null)
        {
            r = CLASSLOADER.modifiedCache.get(resource);
            if (r == null)
            {
                statistics.add(new stat(resource, null, ACTION_IFMOD, FROM_CMC, false));
                return modified(resource, get(resource));
            }
            else
            {
                // class loaded resources can't tell if they're modified, so they're implicitly not modified
                statistics.add(new stat(resource, null, ACTION_IFMOD, FROM_CMC, true));
                return null;
            }
        }
        else
        {
            long mod = FILESYSTEM.getModifiedTime(resource);
            statistics.add(new stat(resource, null, ACTION_IFMOD, FROM_FMC, true));
            return ((mod > r.modified) ? modified(resource, get(resource)) : null);
        }
    }

    /**
     * Keeps a resource that getIfModified hands out in the cache of its locator: the file system's
     * with its modified time where the path is a file, else the class loader's.
     * @param resource the name of the resource
     * @param is the stream of the resource, or null if it was not found
     * @return is
     */
    private static InputStream modified(String resource, InputStream is)
    {
        if (is != null)
        {
            Resource r = new Resource();
            r.resource = resource;
            r.found = true;
            r.modified = FILESYSTEM.getModifiedTime(resource);
            ((r.modified > 0) ? FILESYSTEM : CLASSLOADER).modifiedCache.put(resource, r);
        }
        return is;
    }

    /**
     * Gets a runtime resource as an input stream.
     * @param resource the name of the resource, can be a either a relative or absolute path
     * @return the input stream for the resource or null if the resource could not be obtained
     */
    public static InputStream get(String resource)
    {
        if (resource == null) return null;

        InputStream is;
        String shortName = null;
        String from = null;

        from = FROM_CL;
        is = CLASSLOADER.getResource(resource);
        if (is != null)
        {
            statistics.add(new stat(resource, null, ACTION_GET, from, true));
            return is;
        }

        from = FROM_FS;
        is = FILESYSTEM.getResource(resource);
        if (is != null)
        {
            statistics.add(new stat(resource, null, ACTION_GET, from, true));
            return is;
        }

        shortName = new File(resource).getName();
        from = FROM_CL;
        is = CLASSLOADER.getResource(shortName);
        if (is != null)
        {
            statistics.add(new stat(resource, shortName, ACTION_GET, from, true));
            return is;
        }

        from = FROM_FS;
        is = FILESYSTEM.getResource(shortName);
        if (is != null)
        {
            statistics.add(new stat(resource, shortName, ACTION_GET, from, true));
            return is;
        }

        statistics.add(new stat(resource, shortName, ACTION_GET, from, false));
        return null;
    }

    /**
     * Indicates if a runtime resource exists.
     * @param resource the name of the resource, can be a either a relative or absolute path
     * @return true if the resource exists, false otherwise
     */
    public static boolean exists(String resource)
    {
        if (resource == null) return false;

        InputStream is;
        String shortName = null;
        String from = null;

        from = FROM_CL;
        is = CLASSLOADER.getResource(resource);
        if (is != null)
        {
            close(is);
            statistics.add(new stat(resource, shortName, ACTION_EXISTS, from, true));
            return true;
        }

        from = FROM_FS;
        is = FILESYSTEM.getResource(resource);
        if (is != null)
        {
            close(is);
            statistics.add(new stat(resource, shortName, ACTION_EXISTS, from, true));
            return true;
        }

        shortName = new File(resource).getName();
        from = FROM_CL;
        is = CLASSLOADER.getResource(shortName);
        if (is != null)
        {
            close(is);
            statistics.add(new stat(resource, shortName, ACTION_EXISTS, from, true));
            return true;
        }

        from = FROM_FS;
        is = FILESYSTEM.getResource(shortName);
        if (is != null)
        {
            close(is);
            statistics.add(new stat(resource, shortName, ACTION_EXISTS, from, true));
            return true;
        }

        statistics.add(new stat(resource, shortName, ACTION_EXISTS, from, false));
        return false;
    }

    /**
     * Gets a resource as a byte array.
     * @param resource the name of the resource
     * @return the byte array in memory
     */
    public static byte[] getAsByteArray(String resource) throws TransportException
    {
        if (resource == null) return null;
        InputStream is = get(resource);
        if (is == null) throw new ResourceLocatorException("Resource '" + resource + "' not found: ");

        try
        {
            int cnt;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            cnt = is.read(b);
            while(cnt > 0)
            {
                baos.write(b, 0, cnt);
                cnt = is.read(b);
            }
            return baos.toByteArray();
        }
        catch(IOException ioe)
        {
            throw new ResourceLocatorException("Could not load from resource '" + resource + "': ", ioe);
        }
        finally
        {
            close(is);
        }
    }

    /**
     * Closes a stream of a resource; a failure to close is ignored.
     * @param is the stream
     */
    private static void close(InputStream is)
    {
        try
        {
            is.close();
        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Gets the file separator for the current platform.
     * @return the file separator
     */
    public static String getFileSeparator()
    {
        return System.getProperty("file.separator");
    }

    static class ResourceLocatorException extends TransportException
    {
        public ResourceLocatorException() {}

        public ResourceLocatorException(String message)
        {
            super(message);
        }

        public ResourceLocatorException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    /**
     * Holder for a resource.
     */
    private static class Resource
    {
        String resource;
        boolean found;
        long modified;
    }

    public static void dumpStats()
    {
        if (!log.isDebugEnabled()) return;
    }

    /**
     * The latest statistics, at most MAX_STATISTICS of them: the oldest are dropped. Its adds are
     * synchronized, as get and exists run on many threads.
     */
    private static List<stat> statistics = Collections.synchronizedList(new LinkedList<stat>()
    {
        public boolean add(stat s)
        {
            if (size() >= MAX_STATISTICS) removeFirst();
            return super.add(s);
        }
    });
    private static final int MAX_STATISTICS = 1000;
    private static final String ACTION_GET = "get   ";
    private static final String ACTION_EXISTS = "exists";
    private static final String ACTION_IFMOD = "ifmod ";
    private static final String FROM_CL = "cp   ";
    private static final String FROM_FS = "fs   ";
    private static final String FROM_CMC = "cp-mc";
    private static final String FROM_FMC = "fs-mc";

    /**
     * Holder for statistic data.
     */
    private static class stat
    {
        String name;
        String shortName;
        String action;
        String from;
        boolean found;

        stat(String name, String shortName, String action, String from, boolean found)
        {
            this.name = name;
            this.shortName = shortName;
            this.action = action;
            this.from = from;
            this.found = found;
        }

        public String toString()
        {
            return "{action=" + action +
                    ", from=" + from +
                    ", found=" + found +
                    ", name=" + ((shortName == null) ? "" : "(" + shortName + ")") + name +
                    "}";
        }
    }

}
