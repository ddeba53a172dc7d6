/*
 * Makes a deep copy by writing the object to an in-memory byte array with Java serialization and
 * reading it back, so the object and everything it reaches must be serializable.
 */
package net.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia profunda de un objeto serializable.
 */
public class DeepClone {

	public static Object clone(Object objeto) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream salida = new ObjectOutputStream(bytes);
		salida.writeObject(objeto);
		// Closing flushes the stream's buffered bytes, so the array read next holds the whole
		// object.
		salida.close();
		ObjectInputStream entrada = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try {
			return entrada.readObject();
		} finally {
			entrada.close();
		}
	}
}
