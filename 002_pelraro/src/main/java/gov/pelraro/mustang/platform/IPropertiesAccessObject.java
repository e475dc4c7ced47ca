/*
 * Storage contract behind IProperties: looking up IProperty records by name or name prefix,
 * counting them, and saving or deleting one record or a list.
 */
package gov.pelraro.mustang.platform;

import java.util.List;

public interface IPropertiesAccessObject {

    public List<IProperty> getProperties(String propertyName);

    public List<IProperty> getAllProperties();

    public IProperty getProperty(String name);

    public int count(String name);

    public List<IProperty> getPropertyListStartingWith(String property);

    public void save(IProperty property);

    public void save(List<IProperty> properties);

    public void delete(IProperty property);
}
