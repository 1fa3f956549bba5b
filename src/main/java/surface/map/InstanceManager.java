/*
 * Keeps the growing list of per-frame MapperInstance snapshots and moves them to and from a map
 * file. When mapping, the int constructor opens surface-maps.mbr and writes the resolution, and
 * each dumpInstance then appends the newest snapshot. The File constructor reads that same layout
 * back on a background thread, setting the mapper's resolution and telling listener l of each
 * frame. close must run after mapping so buffered objects reach the file.
 */
package surface.map;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class InstanceManager {

	/**
	 * Starts with room for 10000 snapshots; only the first size entries are filled.
	 */
	MapperInstance[] instances;
	public int size=0;
	DataOutputStream out;
	ObjectOutputStream obOut;
	MapperListener l;

	public InstanceManager(final File inFile, final UndulationMapper um) {
		instances=new MapperInstance[10000];
		// Loading runs on its own thread, so the constructor returns at once and size grows while
		// frames arrive.
		Thread loadThread = new Thread() {
			public void run() {
				loadInstances(inFile, um);
			}
		};
		loadThread.start();
	}

	public InstanceManager(int resolution) {
		instances=new MapperInstance[10000];
		
		try {
			obOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream("surface-maps.mbr")));
			// The resolution int precedes every object, and loadInstances reads it first, so both
			// sides must keep this order.
			obOut.writeInt(resolution);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		}
	}

	public void addInstance(MapperInstance instance) {		
		instances[size]=instance;
		size++;

		// Grows as soon as the array fills, so the next add always has a slot; the 10000th add
		// makes a 15000-slot copy.
		if (size==instances.length) {
			System.out.println("Expanding instances array in UndulationManager (please check this works)");
			MapperInstance[] another = new MapperInstance[instances.length+5000];
			for (int i=0;i<size;i++){
				another[i]=instances[i];
			}
			instances=another;
		}

	}

	public MapperInstance getInstance(int i) {
		if (i>size) {
			return null;
		} else {
			return instances[i];
		}
	}

	public MapperInstance getLastInstance() {
		return instances[size-1];
	}

	public void dumpInstance() {

		try {
			// Writes only the newest snapshot, so it must follow addInstance for that frame.
			obOut.writeObject(instances[size-1]);
		} catch (IOException e) {
			System.out.println("ERROR:  Unable to write surface-maps.mbr: "+e.getMessage());
		}

	}

	public void loadInstances(File inFile, UndulationMapper um) {
		try {
			ObjectInputStream in = new ObjectInputStream (new FileInputStream(inFile)) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isMapperClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in map file");
					return super.resolveClass(desc);
				}
			};
			um.resolution= in.readInt();
			MapperInstance instance;
			// Loading normally ends when the file runs out: readObject throws EOFException, an
			// IOException caught below, and the listener is still called afterwards.
			while ((instance=(MapperInstance)in.readObject())!= null) {
				addInstance(instance);
				System.out.print("\rLoading frame: "+size);
				if (l!=null)
					l.mapperChanged(true);
			}
			in.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {	
			
		} catch (ClassNotFoundException e) {
			
		}
		if (l!=null)
			l.mapperChanged(true);

	}

	private static boolean isMapperClass(String name) {
		String element = name;
		// Array names carry one '[' per dimension, e.g. "[[[[B" for the byte[][][][] colour data;
		// a single letter left is a primitive code, and "L...;" wraps a class name.
		while (element.startsWith("["))
			element = element.substring(1);
		if (element.length() != name.length()) {
			if (element.length() == 1)
				return "ZBCSIJFD".indexOf(element.charAt(0)) >= 0;
			if (!element.startsWith("L") || !element.endsWith(";"))
				return false;
			element = element.substring(1, element.length() - 1);
		}
		return element.equals(MapperInstance.class.getName())
				|| element.equals(MapperPeptideInstance.class.getName());
	}

	public void close() {
		try {
			if (obOut != null)
				obOut.close();
		} catch (IOException e) {
			System.out.println("ERROR:  Unable to write surface-maps.mbr: "+e.getMessage());
		}
	}

}
