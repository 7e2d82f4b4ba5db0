// Stand-in for the easybox XML binding library, which no registry serves.
package com.sellefen.easybox.api;

public class XmlObjectReadException extends Exception {

    private static final long serialVersionUID = 1L;
}
