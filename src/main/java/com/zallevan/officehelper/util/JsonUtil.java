/*
 * Maps JSON text to plain Java objects and back by pairing each field a class declares with its
 * public setter or getter through reflection. Reading goes through jsonToObject for one object or
 * jsonToArray for an array, and each of them calls the other for nested objects and list fields,
 * converting each value by the field's simple type name. Writing goes through objectToJson, which
 * calls listToJson for List values and then itself again for each element. The object and list
 * mappers hold no state, so the methods can be called in any order.
 */
package com.zallevan.officehelper.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{

    /**
     * 将Json串处理成对象
     * 
     * @param cla
     * @param jsonString
     * @return
     */
    public static <T> T jsonToObjectT(Class<T> cla, String jsonString)
    {
        // Unchecked cast of the result of jsonToObject, so it inherits that method's null
        // results.
        return (T) jsonToObject(cla, jsonString);
    }

    /**
     * @param cla json的类类型
     * @param json 数据格式为：{"key":"value","tag":"0"}
     * @return Object
     */
    public static Object jsonToObject(Class<?> cla, String json)
    {
        Object object = null;
        try
        {
            // Needs an accessible no-argument constructor; if construction fails, the catch at the
            // bottom makes the whole call return null.
            object = cla.newInstance();
            if (object != null)
            {
                // getMethods includes inherited public methods, so a setter declared in a
                // superclass is still found for a field declared here.
                Method[] ms = cla.getMethods();

                // Only fields declared by this class are filled; fields declared in superclasses
                // are never matched to JSON keys.
                Field[] fields = cla.getDeclaredFields();

                // Unparseable text throws JSONException, so the result is null.
                JSONObject jsonObject = new JSONObject(json);
                for (int i = 0; i < fields.length; i++)
                {
                    String fieldName = fields[i].getName().substring(0, 1).toUpperCase()
                            + fields[i].getName().substring(1);
                    // The field name is capitalised twice, which gives the same result: field
                    // "userName" becomes "UserName" and then "setUserName".
                    String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                    Method method = null;
                    for (int j = 0; j < ms.length; j++)
                    {
                        // Matched ignoring case and without checking parameters, so if several
                        // public methods match, the last one returned by getMethods is used.
                        if (ms[j].getName().equalsIgnoreCase(methodName))
                        {
                            method = ms[j];
                        }
                    }
                    // A field with no matching setter is skipped, and the JSON keys are not
                    // scanned for it.
                    if (method == null)
                    {
                        continue;
                    }
                    String pName = fields[i].getName();
                    // Every key is scanned for every field; the comparison ignores case, so a key
                    // "USERNAME" fills the field userName.
                    Iterator<?> iterator = jsonObject.keys();
                    // 遍历jsonObject数据，添加到实体对象对象中
                    while (iterator.hasNext())
                    {
                        String jName = (String) iterator.next();
                        if (pName.equalsIgnoreCase(jName))
                        {
                            Object value = jsonObject.get(jName);
                            if (value == null)
                            {
                                continue;
                            }
                            // JSONObject.NULL prints as "null", so JSON null is skipped here, and
                            // so is the string value "null" in any case; the field keeps its
                            // default value.
                            if (value.toString().equalsIgnoreCase("null"))
                            {
                                continue;
                            }
                            String typeName = fields[i].getType().getSimpleName();
                            Class<?> fieldClazz = fields[i].getType();
                            Object o;
                            // 实体属性为集合时，按泛型类型递归转换
                            if (fieldClazz.isAssignableFrom(ArrayList.class) && value instanceof JSONArray)
                            {
                                Type fc = fields[i].getGenericType(); // 关键的地方，如果是List类型，得到其Generic的类型
                                if (fc == null)
                                    continue;
                                Class<?> genericClazz = null;
                                // 如果是泛型参数的类型加载属性变量
                                if (fc instanceof ParameterizedType)
                                {
                                    ParameterizedType pt = (ParameterizedType) fc;
                                    // Only the first type argument is read. For a raw List,
                                    // genericClazz stays null, and each element of the resulting
                                    // list becomes null because jsonToArray cannot construct it.
                                    genericClazz = (Class<?>) pt.getActualTypeArguments()[0]; // 得到泛型里的class类型对象。
                                }
                                // isNull(0) is also true for an empty array, so "tags":[] calls
                                // setTags(null) instead of passing an empty list.
                                if (jsonObject.getJSONArray(jName).isNull(0))
                                {
                                    o = null;
                                    method.invoke(object, o);
                                    continue;
                                }
                                // The elements are filled by jsonToArray with the element class,
                                // so the list holds fully typed objects.
                                o = jsonToArray(genericClazz, jsonObject.getJSONArray(jName));
                                method.invoke(object, o);
                            }
                            else if ("String".equals(typeName))
                            {
                                // Any JSON value is taken as text here; the number 12 becomes
                                // "12".
                                o = value.toString();
                                method.invoke(object, o);
                            }
                            else if ("int".equals(typeName) || "Integer".equals(typeName))
                            {

                                // An empty string maps to 0 instead of throwing from parseInt.
                                if (value.toString().equals("") || value.toString() == null)
                                {
                                    o = 0;
                                    method.invoke(object, o);
                                }
                                else
                                {
                                    // Non-integer text such as "1.5" throws NumberFormatException;
                                    // the catch below then ends mapping and null is returned.
                                    o = Integer.parseInt(value.toString());
                                    method.invoke(object, o);
                                }
                            }
                            else if ("float".equals(typeName) || "Float".equals(typeName))
                            {
                                // A non-numeric value throws NumberFormatException, and the catch
                                // then returns null for the whole object; the same applies to the
                                // double and long branches.
                                o = Float.parseFloat(value.toString());
                                method.invoke(object, o);
                            }
                            else if ("double".equals(typeName) || "Double".equals(typeName))
                            {
                                o = Double.parseDouble(value.toString());
                                method.invoke(object, o);
                            }
                            else if ("boolean".equals(typeName) || "Boolean".equals(typeName))
                            {
                                // Only "true", in any case, gives true; "1" or "yes" give false.
                                o = Boolean.parseBoolean(value.toString());
                                method.invoke(object, o);
                            }
                            else if ("long".equals(typeName) || "Long".equals(typeName))
                            {
                                o = Long.parseLong(value.toString());
                                method.invoke(object, o);
                            }
                            else
                            {
                                // 实体属性为对象时，转换成字符串再次调用本方法
                                o = jsonToObject(fields[i].getType(), value.toString());
                                method.invoke(object, o);
                            }
                        }
                    }
                }
            }
            else
            {
                object = null;
            }
        }
        catch (Exception e)
        {
            // Any failure stops the field loop and null is returned, so a partly filled object is
            // never handed back.
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * 将json串处理成对象列表
     * 
     * @param cla class类型
     * @param json json表达式，数据格式为：[{"key":"value"},{"key":"value"}]
     * @return Object ArrayList类型的对象列表，json无法解析时为null
     */
    public static Object jsonToArray(Class<?> cla, String json)
    {
        // Stays null when the text is not a JSON array, so callers get null rather than an empty
        // list.
        Object o = null;
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            o = jsonToArray(cla, jsonArray);
        }
        catch (JSONException e)
        {
        }
        return o;
    }

    /*
     * json串处理成对象,返回对象列表
     */
    public static Object jsonToArray(Class<?> cla, JSONArray jsonArray)
    {
        // Elements are added in array order; the list is untyped, and the caller casts it.
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            // The cast runs outside the try, so an element that is not a JSON object, including a
            // JSON null, throws ClassCastException out of this method.
            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
            Object object = null;
            try
            {
                // Each element has its own try, so a failure in one element does not stop the
                // loop.
                object = cla.newInstance();
                if (object != null)
                {
                    cla.getMethods();
                    // 查找cla对应类的所有非继承属性
                    Field[] fields = cla.getDeclaredFields();
                    for (int j = 0; j < fields.length; j++)
                    {
                        Field fieldMethod = fields[j];
                        String fieldName = fieldMethod.getName().substring(0, 1).toUpperCase()
                                + fieldMethod.getName().substring(1);
                        String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

                        Iterator<?> iterator = jsonObject2.keys();
                        // 遍历jsonObject数据，添加到实体对象对象中
                        while (iterator.hasNext())
                        {
                            String jName = (String) iterator.next();
                            // Comparing against the capitalised field name ignoring case matches
                            // the same keys as jsonToObject does.
                            if (fieldName.equalsIgnoreCase(jName))
                            {
                                Object value = jsonObject2.get(jName);
                                // 定位到实体类指定方法
                                Method method = cla.getMethod(methodName, fieldMethod.getType());
                                /*
                                 * 以下是定位到实体类get方法
                                 */
                                String getName = "get" + fieldName.substring(0, 1).toUpperCase()
                                        + fieldName.substring(1);
                                // A public no-argument getX is looked up as well, but its result
                                // is not used and a missing getter is ignored.
                                try
                                {
                                    cla.getMethod(getName);
                                }
                                catch (NoSuchMethodException e)
                                {
                                }
                                if (value == null)
                                {
                                    continue;
                                }
                                if (value.toString().equalsIgnoreCase("null"))
                                {
                                    continue;
                                }
                                String typeName = fieldMethod.getType().getSimpleName();

                                Class<?> fieldClazz = fieldMethod.getType();
                                Object o;
                                // 实体属性为集合时，按泛型类型递归转换
                                if (fieldClazz.isAssignableFrom(ArrayList.class) && value instanceof JSONArray)
                                {
                                    Type fc = fieldMethod.getGenericType(); // 关键的地方
                                    if (fc == null)
                                        continue;
                                    Class<?> genericClazz = null;
                                    // 如果是泛型参数的类型加载属性变量
                                    if (fc instanceof ParameterizedType)
                                    {
                                        ParameterizedType pt = (ParameterizedType) fc;
                                        genericClazz = (Class<?>) pt.getActualTypeArguments()[0]; // 得到泛型里的class类型对象。
                                    }

                                    // An empty array or a null first element is handed to the
                                    // setter as null, as in jsonToObject.
                                    if (jsonObject2.getJSONArray(jName).isNull(0))
                                    {
                                        o = null;
                                        method.invoke(object, o);
                                        continue;
                                    }
                                    o = jsonToArray(genericClazz, jsonObject2.getJSONArray(jName));
                                    method.invoke(object, o);
                                }
                                else if ("String".equals(typeName))
                                {
                                    o = value.toString();
                                    method.invoke(object, o);
                                }
                                else if ("int".equals(typeName) || "Integer".equals(typeName))
                                {

                                    if (value.toString().equals("") || value.toString() == null)
                                    {
                                        o = 0;
                                        method.invoke(object, o);
                                    }
                                    else
                                    {
                                        o = Integer.parseInt(value.toString());
                                        method.invoke(object, o);
                                    }
                                }
                                else if ("float".equals(typeName) || "Float".equals(typeName))
                                {
                                    o = Float.parseFloat(value.toString());
                                    method.invoke(object, o);
                                }
                                else if ("double".equals(typeName) || "Double".equals(typeName))
                                {
                                    o = Double.parseDouble(value.toString());
                                    method.invoke(object, o);
                                }
                                else if ("boolean".equals(typeName) || "Boolean".equals(typeName))
                                {
                                    o = Boolean.parseBoolean(value.toString());
                                    method.invoke(object, o);
                                }
                                else if ("long".equals(typeName) || "Long".equals(typeName))
                                {
                                    o = Long.parseLong(value.toString());
                                    method.invoke(object, o);
                                }
                                else
                                {
                                    // 实体属性为对象时，转换成字符串调用jsonToObject
                                    o = jsonToObject(fieldMethod.getType(), value.toString());
                                    method.invoke(object, o);
                                }
                            }
                        }
                    }
                }
                else
                {
                    return null;
                }
            }
            catch (Exception e)
            {
                // The error is only printed; the element is still added below, partly filled or
                // null if construction itself failed.
                e.printStackTrace();
            }
            // Failed elements are added as well, so the list always has one entry per array
            // element.
            list.add(object);
        }
        return list;
    }

    /**
     * 将对象处理成json字符串
     * 
     * @param object 传入的对象
     * @return String json字符串
     */
    public static String objectToJson(Object object)
    {
        StringBuffer sBuffer = new StringBuffer();

        // A null object throws NullPointerException here; only fields declared by the object's own
        // class are written.
        Field[] fields = object.getClass().getDeclaredFields();
        Method[] ms = object.getClass().getMethods();

        // A class with no declared fields gives an empty string, not "{}".
        if (fields != null && fields.length > 0)
        {
            sBuffer.append("{");
            for (int i = 0; i < fields.length; i++)
            {
                String fieldName = fields[i].getName();
                // Getter names must match exactly, including case; "count" looks for getCount.
                String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                Method method = null;
                for (int j = 0; j < ms.length; j++)
                {
                    if (ms[j].getName().equals(methodName))
                    {
                        method = ms[j];
                    }
                }
                if (method == null)
                {
                    // The isX form is tried only when no getX exists, which covers boolean fields
                    // such as active with isActive.
                    methodName = "is" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                    for (int j = 0; j < ms.length; j++)
                    {
                        if (ms[j].getName().equals(methodName))
                        {
                            method = ms[j];
                        }
                    }

                }
                // Fields without either getter are left out of the output entirely.
                if (method != null)
                {
                    try
                    {

                        Object valueObj = method.invoke(object);
                        // 已有前一个属性时先加分隔符
                        if (sBuffer.length() > 1)
                        {
                            sBuffer.append(",");
                        }
                        sBuffer.append("\"" + fields[i].getName() + "\":");
                        if (valueObj == null)
                        {
                            // A null value is written as an empty string, so null and "" cannot be
                            // told apart when read back.
                            sBuffer.append("\"\"");
                        }
                        else
                        {
                            String simpleName = valueObj.getClass().getSimpleName();
                            if ("String".equalsIgnoreCase(simpleName) || "Integer".equalsIgnoreCase(simpleName)
                                    || "int".equalsIgnoreCase(simpleName) || "Float".equalsIgnoreCase(simpleName)
                                    || "Double".equalsIgnoreCase(simpleName) || "Boolean".equalsIgnoreCase(simpleName)
                                    || "Long".equalsIgnoreCase(simpleName))
                            {
                                // Numbers and booleans are quoted as strings as well: count 5 and
                                // active true give {"count":"5","active":"true"}.
                                sBuffer.append(JSONObject.quote(String.valueOf(valueObj)));
                            }
                            else if (valueObj instanceof List)
                            {
                                sBuffer.append(listToJson((List<?>) valueObj));
                            }
                            else
                            {
                                // Any other type is written by recursing over that value's own
                                // declared fields and getters.
                                String json = objectToJson(valueObj);
                                sBuffer.append(json);
                            }

                        }
                    }
                    catch (InvocationTargetException e)
                    {
                        // If the getter throws, nothing has been appended yet for this field, so
                        // it is dropped and the others are still written.
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            sBuffer.append("}");
        }
        return sBuffer.toString();
    }

    /**
     * <p>
     * 将List对象组转换为json列表处理。
     * <p>
     * 
     * @param list List对象组
     * @return 返回json字符串
     */
    @SuppressWarnings("static-access")
    public static String listToJson(List<?> list)
    {
        StringBuilder json = new StringBuilder();
        json.append("[");
        // A null or empty list gives "[]".
        if (list != null && list.size() > 0)
        {
            for (Object obj : list)
            {
                json.append(JsonUtil.objectToJson(obj));
                json.append(",");
            }
            // Every element is followed by a comma, so the last comma is replaced by the closing
            // bracket; two elements give "[{...},{...}]".
            json.setCharAt(json.length() - 1, ']');
        }
        else
        {
            json.append("]");
        }
        return json.toString();
    }
}
