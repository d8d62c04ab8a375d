/*
 * Lets a value supply the PemObject that PemWriter writes out.
 */
package org.belratro;

public interface PemConvertible {
	public PemObject toPemObject();
}
