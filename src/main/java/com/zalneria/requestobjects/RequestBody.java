package com.zalneria.requestobjects;

/**
 * The payload of a request. BaseRequest turns the object returned by get() into the JSON body
 * with ZoMapper each time the body is built.
 */
public interface RequestBody {

    /**
     * @return the bean to send; its non-null public fields become the JSON body
     */
    Object get();
}
