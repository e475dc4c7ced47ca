/*
 * Keeps IProperties data in memory only: the constructor gives the superclass a private PAO backed
 * by a java.util.Properties table. All the prefix queries and listings go through getList, which
 * scans every stored name. Nothing is persisted, so the data lasts only as long as this object
 * does.
 */
package gov.pelraro.mustang.platform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemoryProperties extends IProperties {

	protected static Log log = LogFactory.getLog(MemoryProperties.class);

	public MemoryProperties() {
		super(new PAO());
	}

	private static class PAO implements IPropertiesAccessObject {

		Properties props = new Properties();

		public PAO() {
		}


		public List getProperties(String prefix) {
			return getList(prefix);
		}

		public List getAllProperties() {
			return getList(null);
		}

		/**
		 * Returns an IProperty for any non-null name, with a null value when the name is absent.
		 * Callers' null checks on the result therefore catch only a null name, for example
		 * removeProperty reports true for an absent name.
		 */
		public IProperty getProperty(String name) {
			if (name == null) return null;
			String value = props.getProperty(name);
			return new IProperty(name,value);
		}

		/**
		 * Returns the number of stored entries whose names start with name; all of them for null.
		 */
		public int count(String name) {
			return getList(name).size();
		}

		public List getPropertyListStartingWith(String name) {
			return getList(name); 
		}

		public void save(IProperty p) {
			// A null value cannot be put into Properties, so saving a null value leaves any
			// earlier value in place instead of clearing it.
			if ((p == null) || (p.getConfigName() == null)
			    || (p.getConfigValue() == null))
			{
    			return;
    		}
			props.setProperty(p.getConfigName(), p.getConfigValue());
		}
		
        public void save(List<IProperty> properties)
        {
            if (properties == null)
            {
                return;
            }
            for (IProperty p : properties)
            {
                // skipped as in the single save, which java.util.Properties asks for
                if ((p == null) || (p.getConfigName() == null) || (p.getConfigValue() == null))
                {
                    continue;
                }
                props.setProperty(p.getConfigName(), p.getConfigValue());
            }
        }

		public void delete(IProperty p) {
			if (p == null) return;
			props.remove(p.getConfigName());
		}

		/**
		 * A null prefix matches every name. The list order follows the Properties enumeration,
		 * which is unspecified, so callers that need order must sort the list themselves, as
		 * getChunkedPropertiesSorted does.
		 */
		private List getList(String prefix) {
			ArrayList<IProperty> list = new ArrayList<IProperty>();
			Enumeration<String> e = (Enumeration<String>)props.propertyNames();
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				if (name == null) continue;
				if ((prefix == null) || name.startsWith(prefix)) {
					IProperty p = getProperty(name);
					if (p != null) list.add(p);
				}
			}
			return list;
		}
	}
}
