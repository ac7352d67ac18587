/*
 * Copies fields between a data object and a VO by reflection. Only fields tagged IColumn on the
 * data class and its superclasses take part, each matched by name to a field declared directly on
 * the VO class. parseVO builds a new data object, converting each value with json2Value; toVO
 * builds a new VO, converting with value2Json. Null source values leave the target field unset,
 * per-field failures are logged and skipped, and a failure to create the target instance becomes a
 * RuntimeException.
 */
package com.core.db;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VOHelper {
	private static Logger logger = LoggerFactory.getLogger(VOHelper.class);
	private static ObjectMapper objectMapper = new ObjectMapper();
	static {
		// Unknown JSON properties are ignored on read, and objects with no properties serialise
		// without error.
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	public static <T> T parseVO(Object vo, Class<T> dataClass) {
		try {
			// dataClass needs an accessible no-argument constructor, or the outer catch wraps the
			// failure.
			T data = dataClass.newInstance();

			Class<?> voClass = vo.getClass();

			IColumn column = null;

			// Walks up the superclasses so inherited IColumn fields are filled too; the loop ends
			// after Object, whose getSuperclass() is null.
			Class<?> checkClass = dataClass;
			while (checkClass != null) {
				for (Field field : checkClass.getDeclaredFields()) {
					column = field.getAnnotation(IColumn.class);
					if (column == null)
						continue;

					String voFieldName = column.name();
					if (StringUtils.isEmpty(voFieldName)) {
						voFieldName = field.getName();
					}

					Field voField = null;
					try {
						voField = voClass.getDeclaredField(voFieldName);
					} catch (Exception e) {
						// 字段不存在时在下面记录错误
					}

					if (voField == null) {
						logger.error("not find {} in {}", voFieldName, voClass);
						continue;
					}

					// Needed so private fields on both sides can be read and written.
					voField.setAccessible(true);
					field.setAccessible(true);

					try {
						Object srcValue = voField.get(vo);
						if (srcValue == null) {
							logger.warn("field value is null, skip set. field = " + field);
							continue;
						}

						Object fieldValue = json2Value(field, srcValue);
						field.set(data, fieldValue);
					} catch (Exception e) {
						logger.error("set value error, field: " + field, e);
					}
				}

				checkClass = checkClass.getSuperclass();
			}

			return data;
		} catch (Exception e) {
			throw new RuntimeException(vo.getClass().getSimpleName(), e);
		}
	}

	public static <T> T toVO(Object obj, Class<?> voClass) {
		try {
			// The cast is unchecked: the caller's T must match voClass, or a ClassCastException
			// appears where the result is assigned.
			@SuppressWarnings("unchecked")
			T vo = (T) voClass.newInstance();

			// Here the IColumn fields are read from the source object's own class hierarchy.
			Class<?> checkClass = obj.getClass();

			IColumn column = null;
			while (checkClass != null) {
				for (Field field : checkClass.getDeclaredFields()) {
					column = field.getAnnotation(IColumn.class);
					if (column == null)
						continue;

					String voFieldName = column.name();
					if (StringUtils.isEmpty(voFieldName)) {
						voFieldName = field.getName();
					}

					Field voField = null;
					try {
						voField = voClass.getDeclaredField(voFieldName);
					} catch (Exception e) {
						// 字段不存在时在下面记录错误
					}

					if (voField == null) {
						logger.error("not find {} in {}", voFieldName, voClass);
						continue;
					}

					voField.setAccessible(true);
					field.setAccessible(true);

					try {
						Object srcValue = field.get(obj);
						if (srcValue == null) {
							continue;
						}

						Object fieldValue = value2Json(voField, srcValue);
						
						voField.set(vo, fieldValue);
					} catch (Exception e) {
						logger.error("set value error, field: " + field, e);
					}
				}

				checkClass = checkClass.getSuperclass();
			}

			return vo;
		} catch (Exception e) {
			throw new RuntimeException(obj.getClass().getSimpleName(), e);
		}
	}
	
	

	/**
	 * Boolean values become Byte 1 or 0, Strings pass unchanged, and other values pass unchanged
	 * unless the VO field is a String, in which case they are written as JSON text, e.g. a List of
	 * 1 and 2 becomes "[1,2]".
	 */
	private static Object value2Json(Field voField, Object value) throws IOException {
		Class<?> type = value.getClass();
		if (Boolean.class == type) {
			return ((boolean)value)?(byte)1:0;
		}
		
		// 基础类型无需转换
		if (type == String.class) {
			return value;
		}
	
		if(voField.getType() != String.class) {
			return value;
		}
		
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGenerator = objectMapper.getFactory().createGenerator(stringWriter);
		jsonGenerator.writeObject(value);
		return stringWriter.toString();
	}

	/**
	 * A primitive boolean field needs an Integer VO value: 1 gives true and any other number
	 * false; a Boolean field skips this branch.
	 */
	private static Object json2Value(Field dataField, Object value) throws IOException {
		Class<?> type = dataField.getType();
		
		if (boolean.class == type) {
			return ((int)value) == 1;
		}
		
		// 基础类型无需转换
		if (type == String.class) {
			// Any VO value becomes text for a String data field.
			return value.toString();
		}
		//VO是字符类型而data是其他类型，转换成json
		if(value.getClass() != String.class) {
			// Non-string VO values are assigned as they are, so their type must already fit the
			// data field.
			return value;
		}
		
		// A String VO value for a non-String field is parsed as JSON into the field's raw type, so
		// generic element types are not applied.
		return objectMapper.readValue(value.toString(), type);
	}
}
