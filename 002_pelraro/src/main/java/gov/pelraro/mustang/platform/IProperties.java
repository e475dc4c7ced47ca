package gov.pelraro.mustang.platform;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * A collection of {@link IProperty} objects. The {@code IProperties}
 * class wraps a {@link IPropertiesAccessObject} so that important
 * properties-related functionality can exist outside of the
 * {@code IPropertiesAccessObject} that handles the interaction with
 * the underlying data store.
 */
public class IProperties {

    /**
     * All reads, writes and deletes are delegated to this object; lookups, prefix matching and
     * counting follow whatever rules it implements.
     */
    private IPropertiesAccessObject pao;

    /**
     * Constructs a new IProperties collection with the given PAO.
     *
     * @param p a IPropertiesAccessObject that will handle the underlying
     *        data storage and retrieval.
     */
    public IProperties(IPropertiesAccessObject p) {
        pao = p;
    }

    /**
     * Creates a new IProperty object. The instance is not saved to persistant 
     * store.
     *
     * @return the new IProperty
     */
    protected IProperty newProperty() {
        // Protected so a subclass can supply its own IProperty; the two-argument form and
        // setChunkedProperty both build through this method.
        return new IProperty();
    }

    /**
     * Creates a new IProperty object with the given name/value. This method
     * simply creates an object; it does not persist the object to a data store.
     *
     * @param name the property's name
     * @param value the property's value
     *
     * @return the new IProperty
     */
    protected IProperty newProperty(String name, String value) {
        IProperty p = newProperty();
        p.setConfigName(name);
        p.setConfigValue(value);
        return p;
    }

    /**
     * Retrieves all properties as a {@link List}.
     *
     * @return the complete set of properties in a {@code List}.
     */
    public List<IProperty> getAllProperties() {
        return pao.getAllProperties();
    }

    /**
     * Retrieves the value of the requested property.
     *
     * @param propertyName the property to fetch
     * @return the property's value or {@code null} if no such property exists.
     */
    public String getProperty(String propertyName) {
        IProperty p = pao.getProperty(propertyName);
        // Null only when the access object returns no property; a returned property can still
        // carry a null value.
        if (p == null)
        {
            return null;
        }
        return p.getConfigValue();
    }

    /**
     * Gets the count of the number of properties stored
     *
     * @param propertyName the name to use for counting occurrences.
     *
     * @return the number of occurrences we found
     */
    public int getPropertyCount(String propertyName) {
        return pao.count(propertyName);
    }

    /**
     * Gets a list of properties that begin with the given name.
     *
     * @param propertyName the name to use for locating property names
     *
     * @return a list of properties that begin with the given name
     */
    public List getPropertyListStartingWith(String propertyName) {
        return pao.getPropertyListStartingWith(propertyName);
    }

    /**
     * Add the specified property to the store.
     *
     * @param propertyName the name of the property to add
     * @param propertyValue the property's value.
     */
    public void addProperty(String propertyName, String propertyValue) {
        // No lookup is done first, so whether an existing entry with this name is replaced or
        // duplicated depends on the access object's save.
        IProperty p = newProperty(propertyName, propertyValue);
        pao.save(p);
    }

    /**
     * Sets the value of the given property to this new value, creating
     * the property if it does not exist yet.
     *
     * @param propertyName the name of the property to update
     * @param propertyValue the new value for the property
     */
    public void setProperty(String propertyName, String propertyValue) {
        // The stored object is looked up first so that an existing entry is updated and saved in
        // place instead of being built anew.
        IProperty old = pao.getProperty(propertyName);
        if (old == null) {
            IProperty p = newProperty(propertyName, propertyValue);
            pao.save(p);
        }
        else {
            old.setConfigValue(propertyValue);
            pao.save(old);
        }
    }

    /**
     * Saves all properties of the given list to the store.
     *
     * @param properties the properties to save
     */
    public void setAllProperties(List<IProperty> properties)
    {
        pao.save(properties);
    }

    /**
     * Removes the given property from the store.
     *
     * @param propertyName the name of the property to remove
     *
     * @return true if the property was removed, false if it was not found
     */
    public boolean removeProperty(String propertyName) {
        // The access object is asked for the property before deleting, so the return value
        // reflects its lookup rather than the delete itself.
        IProperty p = pao.getProperty(propertyName);
        if (p == null) {
            return false;
        }
        else {
            pao.delete(p);
            return true;
        }
    }

    /**
     * Stores a potentially large value in a number of name-value property pairs.
     * This method takes the given {@code byte[]} or {@code String} (Value)
     * and chunks it up into pieces of 1000 characters all named
     * {@code Name.{index}} where 'index' is a number from 0 to n-1
     * identifying the property value's sequence. Any existing keys
     * matching {@code Name.{number}} are deleted.
     *
     * @param propertyName the name of the property
     * @param value the data value to save.
     *
     * @throws IllegalArgumentException if <code>value</code> is not
     *                                  a byte[] or String
     */
    public void setChunkedProperty(String propertyName, Object value) {
        // A null name or value does nothing, and any chunks already stored under the name stay as
        // they are.
        if ((propertyName == null) || (value == null)) {
            return;
        }

        String[] chunked;
        // Bytes are mapped one-to-one to chars through ISO-8859-1, so
        // getChunkedPropertyAsByteArray can restore them exactly.
        if (value instanceof byte[]) chunked = chunk((byte[])value);
        else if (value instanceof String) chunked = chunk((String)value);
        else throw new IllegalArgumentException("value must be a byte[] or a String");


        // find existing elements that match the name-pattern and delete them
        List<IProperty> list = pao.getProperties(propertyName + '.');
        // Old chunks must be removed before saving. If a 5-chunk value is replaced by a 2-chunk
        // one, the old name.2 to name.4 would otherwise still be appended on read.
        if ((list != null) && !list.isEmpty()) {
            for (IProperty prop: list) {
                String name = prop.getConfigName();
                // Only the text after the last dot is checked, so a name such as name.label
                // survives while any name with a numeric suffix is deleted.
                int dot = name.lastIndexOf('.');
                try {
                    /// check to ensure this is a 'chunked' name
                    Integer.parseInt(name.substring(dot + 1));
                    pao.delete(prop);
                }
                catch (NumberFormatException nfe) {}
            }
        }

        // create the chunked properties
        for (int i = 0; i < chunked.length; i++) {
            IProperty prop = newProperty();
            prop.setConfigName(propertyName + '.' + (i));
            prop.setConfigValue(chunked[i]);
            pao.save(prop);
        }

    }

    /**
     * Retrieves a potentially multi-part property.
     *
     * @param propertyName the root name of the property to fetch.
     *
     * @return the stored property, or null if the name is null.
     *
     * @see #setChunkedProperty(String, java.lang.Object)
     */
    public String getChunkedProperty(String propertyName) {
        if (propertyName == null) {
            return null;
        }
        // When no chunks are found the result is an empty string, not null.
        Collection<IProperty> list = getChunkedPropertiesSorted(propertyName);

        StringBuffer reconstructed = new StringBuffer();
        for (IProperty prop : list) {
            reconstructed.append(prop.getConfigValue());
        }
        return reconstructed.toString();
    }

    /**
     * Finds a collection of 'chunked' properties. Chunked properties have
     * the following format:
     * <pre>
     *   foo.0 = (abc)
     *   foo.1 = (def)
     *   foo.2 = (ghi)
     * </pre>
     *
     * @param propertyName the root name to use for finding the list
     *
     * @return a list of chunked properties
     */
    private Collection<IProperty> getChunkedPropertiesSorted(String propertyName) {
        List<IProperty> list = pao.getProperties(propertyName + '.');
        // Keyed by the parsed integer so that name.10 sorts after name.9, which plain string order
        // would not do. The access object's list order is not relied on. If two names parse to the
        // same index, the later one in the list wins.
        TreeMap<Integer,IProperty> map = new TreeMap<Integer,IProperty>();

        if ((list != null) && !list.isEmpty()) {
            for (IProperty prop: list) {
                // validate the name-pattern
                String name = prop.getConfigName();
                try {
                    // Parsing a non-numeric suffix throws NumberFormatException, which is how
                    // non-chunk names are skipped.
                    Integer index = new Integer(name.substring(name.lastIndexOf('.') + 1));
                    map.put(index, prop);
                }
                catch (NumberFormatException nfe) {
                    // ignore this property since it's not chunky
                }
            }
        }
        return map.values();
    }

    /**
     * Fetches a potentially multi-part set of persistant properties
     * and returns the result as a byte[] value. This method assumes
     * that the retrieved chunked properties are scalar values.
     *
     * @param propertyName the name of the property to load
     *
     * @return the value loaded as a byte[]
     *
     * @see #setChunkedProperty(String, java.lang.Object)
     */
    public byte[] getChunkedPropertyAsByteArray(String propertyName) {
        String val = getChunkedProperty(propertyName);
        // Null only for a null name; a name with no chunks gives an empty array.
        if (val == null) {
            return null;
        }
        try {
            // ISO-8859-1 reverses the byte-to-char mapping used by chunk(byte[]). The charset is
            // always present, so the wrap is not expected to run.
            return val.toString().getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns a potentially large byte[] into an array of encoded Strings.
     * This is a utility method used for serializing large data elements 
     * into the property store.
     *
     * @param data the data to be serialized
     *
     * @return a String array containing the encoded data.
     */
    protected static String[] chunk(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return chunk(new String(data, "ISO-8859-1"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns a potentially large String into an array of Strings.
     * The purpose of the 'chunking' for Property handling is to
     * ensure that we can handle any length of data when interacting
     * with the underlying persistance model.
     *
     * @param s the {@link String} to be chunked
     *
     * @return a String array to be assigned as a set of property values.
     */
    protected static String[] chunk(String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        // Rounds up to whole chunks: 2500 chars gives 2 + 1 = 3 chunks, 2000 gives exactly 2, and
        // 0 gives none.
        len = len / 1000 + ((len % 1000 == 0) ? 0 : 1);

        String[] list = new String[len];
        for (int i = 0; i < list.length; i++) {
            // The last chunk runs to the end of the string. For 2500 chars that is 2000 to 2500;
            // every earlier chunk is exactly 1000 chars.
            list[i] = (i == list.length - 1) ? s.substring(i * 1000) : s.substring(i * 1000, (i+1)* 1000);
        }
        return list;
    }
}
