/*
 * Keeps flat name/value configuration in a single java.util.Properties file behind the
 * IPropertiesAccessObject that IProperties wraps. The constructor creates the file if it is
 * missing and loads it once; lookups then read memory only. Every save or delete rewrites the
 * whole file from memory. A failure to load or store becomes a RuntimeException, while a failure
 * to close is only logged.
 */
package gov.pelraro.mustang.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides simple configuration management using java.util.Properties as a back-end source.
 */
public class PlatformProperties extends IProperties {
	
	protected static Log log = LogFactory.getLog(PlatformProperties.class);
	
	public PlatformProperties(File file) {
		super(new PAO(file));
	}

	/**
	 * After loading, props is the working copy, and the file is only ever written back from it.
	 */
	private static class PAO implements IPropertiesAccessObject {
		
		private File file;
		
		Properties props = new Properties();
		
		public PAO(File f) {
			this.file = f;
			
			InputStream s = null;
			try {
				// Creating the file first lets a first run load an empty file instead of failing;
				// if the file already exists, createNewFile just returns false.
				f.createNewFile();
				props.load(s = new FileInputStream( f ) );
			}
			catch(IOException ioe) {
				throw new RuntimeException("Could not load properties from file '"+f.getAbsolutePath()+"'", ioe);
			}
			finally {
				try {
					if( s != null )
						s.close();
				}
				catch(IOException ioe) {
					log.error("Could not close output-stream for '"+((f==null)?"<unspecified file>":f.getName())+"'", ioe);
				}
			}			
		}

		public List getProperties(String prefix) {
			return getList(prefix);
		}

		public List getAllProperties() {
			return getList(null);
		}

		/**
		 * An unknown name still yields an IProperty, with a null value; only a null name gives
		 * null.
		 */
		public IProperty getProperty(String name) {
			if( name == null )
				return null;
			
			String value = props.getProperty(name);
			return new IProperty(name, value);
		}

		/**
		 * The name is treated as a prefix: with keys a.x, a.y and b, count("a.") is 2.
		 */
		public int count(String name) {
			return getList(name).size();
		}

		public List getPropertyListStartingWith(String name) {
			return getList(name);
		}

		/**
		 * The file is rewritten even when p was skipped for a null name or value.
		 */
		public void save(IProperty p) {
			if(p != null && p.getConfigName() != null && p.getConfigValue() != null ) 
				props.setProperty(p.getConfigName(), p.getConfigValue());
			saveToFile( p );
		}

		/**
		 * The whole list is applied in memory and then written to the file once.
		 */
		public void save(List<IProperty> properties) {
			if( properties == null )
				return;
			for(IProperty p : properties) {
				// A null name or value is skipped, as in the single save.
				if(p != null && p.getConfigName() != null && p.getConfigValue() != null )
					props.setProperty(p.getConfigName(), p.getConfigValue());
			}
			saveToFile( null );
		}

		/**
		 * A null p skips the removal but still rewrites the file.
		 */
		public void delete(IProperty p) {
			if(p != null)
				props.remove(p.getConfigName());
			saveToFile( p );
		}
		
		/**
		 * A null prefix matches every key. Results come in the Properties enumeration's order,
		 * which is not file order.
		 */
		private List getList( String prefix ) {
			ArrayList<IProperty> list = new ArrayList<IProperty>();
			for( Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
				String name = (String)e.nextElement();
				if( name == null )
					continue;
				
				if( prefix == null || name.startsWith(prefix) ) {
					IProperty p = getProperty( name );
					if( p != null )
						list.add( p );
				}
			}
			return list;
		}
		
		/**
		 * Opening the stream truncates the file, and store writes back every property under a
		 * comment naming the property, or "unspecified", and the current time.
		 */
		private void saveToFile(IProperty p) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream( file );
				String comment = "Updating property '"+((p==null)?"unspecified":p.getConfigName())+"'"
					+ "; Last updated: "+new Date();
				props.store(fos, comment);
			}
			catch(IOException ioe) {
				throw new RuntimeException( "Could not save properties file '"+file.getAbsolutePath()+"'", ioe );
			}
			finally {
				try {
					if( fos != null )
						fos.close();
				}
				catch(IOException ioe) {
					log.error("Could not close output-stream for '"+((file==null)?"<unspecified file>":file.getName())+"'", ioe);
				}
			}
		}
	}

}
