/*
 * Converts between JSON text and objects with a new Jackson ObjectMapper each call. Blank input, a
 * read failure or a write failure gives null instead of an exception.
 */
package com.zallevan.officehelper.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class ObjectJsonMapper {
    
    public static <T> T getObjectBy(String jsonStr,Class<T> clazz){
	    T t = null;
		if (StringUtil.isNotBlank(jsonStr)) {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				t = objectMapper.readValue(jsonStr, clazz);
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return t;
	}
    
    public static String getJsonStringBy(Object obj){
        ObjectMapper jsonMapper = new ObjectMapper();
        String jsonStr = null;
        try {
            jsonStr = jsonMapper.writeValueAsString(obj);
        } catch (IOException e) {
            e.getMessage();
        }
        return jsonStr;
    }
    
}
