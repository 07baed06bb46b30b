/*
 * Maps between entity objects and database rows by reflection, using each field's name as its
 * column name. getFields gathers the non-static, non-transient fields of a class and its
 * superclasses. mapperData fills a new object from the cursor's current row through findField and
 * setField. getDataValues does the reverse, into ContentValues.
 */
package com.zallevan.officehelper.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体对象与数据库行互转：字段名即列名。
 */
public class ContentValueUtil
{
	private static List<Field> getFields(Class<?> clazz)
	{
		List<Field> fields = new ArrayList<Field>();
		// Walks up towards Object, so subclass fields come first. A name declared at both levels
		// therefore resolves to the subclass field.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic())
				{
					continue;
				}
				// Makes private fields readable and writable in both directions of the mapping.
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field findField(List<Field> fields, String name)
	{
		for (Field f : fields)
		{
			if (f.getName().equals(name))
			{
				return f;
			}
		}
		// A case-insensitive match applies only when no exact name matches, so a column named
		// userid can fill a field named userId.
		for (Field f : fields)
		{
			if (f.getName().equalsIgnoreCase(name))
			{
				return f;
			}
		}
		return null;
	}

	/**
	 * 把游标当前行转成 clazz 的对象：每一列写入同名字段（先精确匹配，再忽略大小写）。
	 * 支持 String、int/long/short/double/float/boolean 及其包装类型和枚举（按名称）；
	 * 列值为 null 或字段类型不支持（如 List）时保留字段的默认值。无法创建对象时返回 null。
	 */
	public static <T> T mapperData(Class<T> clazz, Cursor cursor)
	{
		T obj;
		try
		{
			// Needs an accessible no-argument constructor; otherwise the failure is logged and
			// null is returned.
			obj = clazz.newInstance();
		}
		catch (Exception e)
		{
			Util.print("ContentValueUtil", "can not create " + clazz.getName() + ": " + e);
			return null;
		}
		List<Field> fields = getFields(clazz);
		String[] columns = cursor.getColumnNames();
		for (int i = 0; i < columns.length; i++)
		{
			Field field = findField(fields, columns[i]);
			if (field == null || cursor.isNull(i))
			{
				continue;
			}
			try
			{
				setField(obj, field, cursor, i);
			}
			catch (Exception e)
			{
				// A failing column is logged and skipped, and the rest of the row is still mapped.
				Util.print("ContentValueUtil", "column " + columns[i] + ": " + e);
			}
		}
		return obj;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setField(Object obj, Field field, Cursor cursor, int index) throws Exception
	{
		Class<?> type = field.getType();
		if (type == String.class)
		{
			field.set(obj, cursor.getString(index));
		}
		else if (type == int.class || type == Integer.class)
		{
			field.set(obj, cursor.getInt(index));
		}
		else if (type == long.class || type == Long.class)
		{
			field.set(obj, cursor.getLong(index));
		}
		else if (type == short.class || type == Short.class)
		{
			field.set(obj, cursor.getShort(index));
		}
		else if (type == double.class || type == Double.class)
		{
			field.set(obj, cursor.getDouble(index));
		}
		else if (type == float.class || type == Float.class)
		{
			field.set(obj, cursor.getFloat(index));
		}
		else if (type == boolean.class || type == Boolean.class)
		{
			String s = cursor.getString(index);
			// This pairs with getDataValues, which stores 1 or 0; getString gives such integers
			// back as "1" or "0". A stored text true also counts as true.
			field.set(obj, "1".equals(s) || "true".equalsIgnoreCase(s));
		}
		else if (type.isEnum())
		{
			String s = cursor.getString(index);
			for (Object constant : type.getEnumConstants())
			{
				// A name that matches no constant leaves the field unchanged.
				if (((Enum) constant).name().equals(s))
				{
					field.set(obj, constant);
					break;
				}
			}
		}
	}

	private static boolean isDefaultValue(Object value)
	{
		if (value instanceof Boolean)
		{
			return !((Boolean) value);
		}
		if (value instanceof Character)
		{
			return ((Character) value) == 0;
		}
		// Any number whose double value is 0, such as 0, 0L or 0.0f, counts as the default.
		return value instanceof Number && ((Number) value).doubleValue() == 0;
	}

	/**
	 * 把对象的字段转成 ContentValues，键为字段名。值为 null 的字段、以及值为默认值（0、false）的基本类型字段
	 * 不放入（该列留空，mapperData 读回时仍是默认值），这样实体里多出的非表列字段在默认值时不影响插入；
	 * boolean 存为 1/0，枚举存名称，其他对象（如 List）存为 JSON 文字。
	 */
	public static ContentValues getDataValues(Object obj)
	{
		ContentValues values = new ContentValues();
		if (obj == null)
		{
			return values;
		}
		for (Field field : getFields(obj.getClass()))
		{
			Object value;
			try
			{
				value = field.get(obj);
			}
			catch (IllegalAccessException e)
			{
				continue;
			}
			// Only primitive fields are checked for defaults. An int count of 0 is left out, while
			// an Integer holding 0 is stored.
			if (value == null || (field.getType().isPrimitive() && isDefaultValue(value)))
			{
				continue;
			}
			String key = field.getName();
			if (value instanceof String)
			{
				values.put(key, (String) value);
			}
			else if (value instanceof Integer)
			{
				values.put(key, (Integer) value);
			}
			else if (value instanceof Long)
			{
				values.put(key, (Long) value);
			}
			else if (value instanceof Short)
			{
				values.put(key, (Short) value);
			}
			else if (value instanceof Double)
			{
				values.put(key, (Double) value);
			}
			else if (value instanceof Float)
			{
				values.put(key, (Float) value);
			}
			else if (value instanceof Boolean)
			{
				values.put(key, ((Boolean) value) ? 1 : 0);
			}
			else if (value instanceof Enum)
			{
				values.put(key, ((Enum<?>) value).name());
			}
			else
			{
				try
				{
					// Any other object is written by Jackson as JSON text. If that fails, its
					// toString text is stored instead.
					values.put(key, new ObjectMapper().writeValueAsString(value));
				}
				catch (Exception e)
				{
					values.put(key, String.valueOf(value));
				}
			}
		}
		return values;
	}
}
