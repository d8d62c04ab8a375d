/*
 * Holds one PEM block, made of a type label, header pairs and raw content bytes. It is its own
 * PemConvertible, so PemWriter can take it directly.
 */
package org.belratro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PemObject implements PemConvertible {
  /**
   * Shared empty header list for the public constructor, so objects built from a type and content
   * write no header section.
   */
  private static final List emptyHeaders = Collections.unmodifiableList(new ArrayList());
    String type;
    List headers;
    byte[] content;

    public PemObject(String type, byte[] content) {
        this(type, emptyHeaders, content);
    }

    private PemObject(String type, List headers, byte[] content) {
        this.type = type;
        this.headers = Collections.unmodifiableList(headers);
        this.content = content;
    }

    @Override
    public final PemObject toPemObject() {
        return this;
    }
}
