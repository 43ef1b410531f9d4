package com.zalneria.mapper;

import com.zalneria.exceptions.MapperException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.JavaType;

/**
 * Singleton class to get ObjectMapper instance.
 */

public class ZoMapper
{
    /**
     * The single instance is built once when the class loads, so getInstance only hands it out and
     * the ObjectMapper is configured once for all callers.
     */
    private static ZoMapper instance = new ZoMapper();
    private ObjectMapper objectMapper;

    /**
     * Constructor.
     */

    private ZoMapper()
    {
        objectMapper = new ObjectMapper();

        // A lone JSON value where a list is expected becomes a one-element list, so {"id":1}
        // mapped as a list yields one item.
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // JSON fields with no matching property are ignored instead of failing the whole parse.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Null properties are left out of serialized output rather than written as null.
        objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    }

    /**
     * Method that provides ZoMapper instance
     *
     * @return
     */

    public synchronized static ZoMapper getInstance()
    {
        return instance;
    }

    /**
     * Method that map json string into list of object.
     * 
     * @param response
     * @param destinationClass
     * @return
     * @param <T>
     * @throws MapperException
     */
    
    public <T> ArrayList<T> mapToArrayList(String response, Class<T> destinationClass) throws MapperException
    {
        JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, destinationClass);
        try
        {
            return objectMapper.readValue(response, type);
        }
        catch(IOException e)
        {
            // Jackson parse and mapping failures reach callers as MapperException, with the
            // original exception kept as the cause.
            throw new MapperException(e.getMessage(), e);
        }
    }
    
    /**
     * Method that map jsonStinr to the object with specified class.
     *
     * @param response
     * @param destinationClass
     * @return
     * @param <T>
     * @throws MapperException
     */

    public <T> T map(String response, Class<T> destinationClass) throws MapperException
    {
        try
        {
            return objectMapper.readValue(response, destinationClass);
        }
        catch(Exception e)
        {
            // Any exception, including runtime ones, is wrapped, so callers only need to handle
            // MapperException.
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Method that converts object into jsonString.
     *
     * @param object
     * @return
     * @throws MapperException
     */

    public String convertToJsonString(Object object) throws MapperException
    {
        try
        {
            return objectMapper.writeValueAsString(object);
        }
        catch(Exception e)
        {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Method that map json String to the list of destination class.
     *
     * @param response
     * @param destinationClass
     * @return
     * @param <T>
     * @throws MapperException
     */
    
    public <T> List<T> mapToList(String response, Class<T> destinationClass) throws MapperException
    {
        JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, destinationClass);
        try
        {
            return objectMapper.readValue(response, type);
        }
        catch(IOException e)
        {
            throw new MapperException(e.getMessage(), e);
        }
    }

}
