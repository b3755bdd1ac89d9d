/*
 * Calls a remote Dubbo service method by name without its compiled interface, turning a JSON array
 * of {type, data} parameter descriptions into Java argument objects. The constructor sets up the
 * application config and one registry per comma-separated address. request then builds a generic
 * reference for the named interface and fetches its proxy from the shared reference cache. It
 * decodes each parameter through the recursive deal_request_param and invokes the method with the
 * declared type names and decoded values, returning the reply as fastjson text with null map
 * values kept. object2Json stands apart and renders a class's default instance, or a
 * SystemTypeEnum's constants, as JSON.
 */
package com.tools;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.utils.ReferenceConfigCache;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold fixed connection settings, and one instance can serve many request calls, each
 * building a reference but reusing any cached proxy for the same interface.
 */
public class DubboClient {

    /**
     * Shared by every reference that request builds, under the fixed name set in the constructor.
     */
    private ApplicationConfig applicationConfig;
    /**
     * Raw list of RegistryConfig, one per address in registryAddresses, handed whole to each
     * reference so the service can be looked up through any of them.
     */
    private ArrayList registryConfigs;


    private String registryAddresses;//注册地址，支持zookeeper,redis,simple等
    /**
     * Protocol name such as dubbo, set on each reference.
     */
    private String protocol;
    /**
     * Service group applied to each reference; see request for how the literal text null is
     * treated.
     */
    private String group;

    /**
     * Sample run that calls a method taking two Strings and a boolean in the test group and prints
     * the JSON reply.
     */
    public static void main(String[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        DubboClient dubboClient = new DubboClient("zookeeper://zookeeper.example:2181", "dubbo", "test");

        // Each element names a parameter type and its data; the types go to the provider as
        // written, so they must match the method's declared parameter types.
        String params = "[{\"type\":\"java.lang.String\",\"data\":\"URL\"},{\"type\":\"java.lang.String\",\"data\":\"APPKEY\"},{\"type\":\"boolean\",\"data\":true}]";
        String result = dubboClient.request("com.szy.weixinserver.openservice.facade.IWeiXinShareFacade", "getWeiXinShareConfig", params);
        System.out.println(result);
    }


    public DubboClient(String registryAddresses, String protocol, String group) {

        this.registryAddresses = registryAddresses;
        this.protocol = protocol;
        this.group = group;
        applicationConfig = new ApplicationConfig();
        applicationConfig.setName("demo_auto_test");
        List tmpRegistryAddresses = Arrays.asList(registryAddresses.split(","));
        registryConfigs = new ArrayList();

        for (int i = 0; i < tmpRegistryAddresses.size(); i++) {
            RegistryConfig registryConfig = new RegistryConfig();
            registryConfig.setAddress(tmpRegistryAddresses.get(i).toString());
            registryConfigs.add(registryConfig);
        }
        System.out.println("registries:" + registryAddresses);

        System.out.println("protocol:" + protocol);
    }

    //将请求参数的data字段进行处理
    private Object deal_request_param(JSONObject param_json_object) {
        //基础数据类型
        String[] java_base_types = {"byte", "short", "int", "long", "double", "float", "boolean"};
        // Decodes one {type, data} object into the Java value sent to the provider, recursing for
        // array, List, Set, Collection and Map elements, each of which is itself a {type, data}
        // object. Primitive names are tried first by the loop, then java.lang types, java.util
        // collections, date types, and finally any other class loadable by name. Reflection and
        // SimpleDateFormat failures are printed and yield null.
        Object object = null;
        String type = param_json_object.getString("type");
        // Trimming lets " int " match the exact primitive names below.
        type = type.trim();

        // Returns on the first base name that yields a value. For type "int", index 2 matches
        // exactly, becomes "integer" and then "Integer", and Integer.valueOf parses the data text.
        // For "int[]", index 0 ("byte") is not contained, so the array branch builds a list of
        // decoded elements and returns it at once.
        for (int i = 0; i < java_base_types.length; i++) {
            if (type.contains(java_base_types[i])) {
                if (java_base_types[i].equals(type)) {

                    // Among the listed names, int is the only one whose wrapper class is not its
                    // capitalised form.
                    if ("int".equals(type)) {
                        type = "integer";

                    }
                    // Capitalises the first letter, e.g. "boolean" becomes "Boolean", naming the
                    // java.lang wrapper whose static valueOf(String) does the parsing.
                    String wrapper_type = type.substring(0, 1).toUpperCase() + type.substring(1, type.length());

                    try {
                        Class paramClass = Class.forName("java.lang." + wrapper_type);
                        Method method = paramClass.getMethod("valueOf", String.class);
                        // valueOf is static, so invoke takes no receiver. Any reflection
                        // failure is printed and leaves object null.
                        object = method.invoke(null, String.valueOf(param_json_object.getString("data")));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            } else if (type.contains("[]")) {
                // Array types are sent as a list; data must be a JSON array of {type, data}
                // objects, one per element.
                List arrayList = new ArrayList();
                JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
                for (int j = 0; j < param_list_data_json_array.size(); j++) {
                    arrayList.add(deal_request_param(param_list_data_json_array.getJSONObject(j)));
                }
                object = arrayList;

            }
            // A null result lets the loop, and then the later type checks, continue.
            if (object != null) {
                return object;
            }
        }
        // Reached for non-primitive types, or when a primitive conversion left the value null.
        if (type.contains("java.lang")) {
            if ("java.lang.String".equals(type)) {
                String data = param_json_object.getString("data");
                data = data.trim();
                // The text null, after trimming, stands for a null String argument rather than the
                // four-letter word.
                if ("null".equals(data)) {
                    object = null;
                } else {
                    object = data;
                }

            } else if (type.contains("[]")) {
                List arrayList = new ArrayList();
                JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
                for (int i = 0; i < param_list_data_json_array.size(); i++) {
                    arrayList.add(deal_request_param(param_list_data_json_array.getJSONObject(i)));
                }
                object = arrayList;
            } else {
                try {
                    // Other java.lang types go through their static valueOf(String), e.g. type
                    // java.lang.Long with data 42 becomes Long 42.
                    Class paramClass = Class.forName(type);
                    Method method = paramClass.getMethod("valueOf", String.class);
                    object = method.invoke(null, String.valueOf(param_json_object.getString("data")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else if ("java.util.List".equals(type)) {
            // List and Collection both become an ArrayList, keeping element order.
            List arrayList = new ArrayList();
            JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
            for (int i = 0; i < param_list_data_json_array.size(); i++) {
                arrayList.add(deal_request_param(param_list_data_json_array.getJSONObject(i)));
            }
            object = arrayList;
        } else if ("java.util.Set".equals(type)) {
            // A HashSet, so elements that decode to equal values collapse into one.
            Set hashSet = new HashSet();
            JSONArray param_set_data_json_array = param_json_object.getJSONArray("data");
            for (int i = 0; i < param_set_data_json_array.size(); i++) {
                hashSet.add(deal_request_param(param_set_data_json_array.getJSONObject(i)));
            }
            object = hashSet;
        } else if ("java.util.Collection".equals(type)) {
            Collection collection = new ArrayList();
            JSONArray param_collection_data_json_array = param_json_object.getJSONArray("data");
            for (int i = 0; i < param_collection_data_json_array.size(); i++) {
                collection.add(deal_request_param(param_collection_data_json_array.getJSONObject(i)));
            }
            object = collection;
        } else if ("java.util.Map".equals(type)) {
            // Keys and values are decoded separately; a repeated key keeps the last value, because
            // HashMap.put replaces.
            Map map = new HashMap();
            //每个元素是[key, value]两项的数组
            JSONArray param_map_data_json_array = param_json_object.getJSONArray("data");
            for (int i = 0; i < param_map_data_json_array.size(); i++) {
                JSONArray tmp_pair = param_map_data_json_array.getJSONArray(i);
                // Index 0 is the key and index 1 the value, e.g.
                // [[{"type":"java.lang.String","data":"a"},{"type":"int","data":1}]] gives {a=1}.
                map.put(deal_request_param(tmp_pair.getJSONObject(0)), deal_request_param(tmp_pair.getJSONObject(1)));
            }
            object = map;
        } else if ("java.util.Date".equals(type)) {
            // All date types take data as {"format": ..., "datetime": ...}. The format is a
            // SimpleDateFormat pattern, or a DateTimeFormatter pattern for LocalDate. A parse
            // failure leaves a java.util.Date, java.sql.Date or Timestamp null.
            JSONObject date_data_json_object = param_json_object.getJSONObject("data");
            String format = date_data_json_object.getString("format");
            String datetime = date_data_json_object.getString("datetime");
            Date date = null;

            // SimpleDateFormat parses in the JVM default time zone, so the same text gives
            // different instants on hosts set to different zones.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            try {
                date = simpleDateFormat.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            object = date;
        } else if ("java.sql.Date".equals(type)) {
            JSONObject date_data_json_object = param_json_object.getJSONObject("data");
            String format = date_data_json_object.getString("format");
            String datetime = date_data_json_object.getString("datetime");
            Date date = null;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            try {
                date = simpleDateFormat.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Rewrapped from the parsed instant so the argument is of the exact declared class.
            object = date == null ? null : new java.sql.Date(date.getTime());

        } else if ("java.sql.Timestamp".equals(type)) {
            JSONObject date_data_json_object = param_json_object.getJSONObject("data");
            String format = date_data_json_object.getString("format");
            String datetime = date_data_json_object.getString("datetime");
            Date date = null;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            try {
                date = simpleDateFormat.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Same parse, wrapped as Timestamp; sub-second precision is only what the pattern
            // captured.
            object = date == null ? null : new Timestamp(date.getTime());

        } else if ("java.time.LocalDate".equals(type)) {
            JSONObject date_data_json_object = param_json_object.getJSONObject("data");
            String format = date_data_json_object.getString("format");
            String datetime = date_data_json_object.getString("datetime");

            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(format);
            // Unlike the other date branches, a mismatch here throws DateTimeParseException out of
            // the method, and request does not catch it.
            object = LocalDate.parse(datetime, dateTimeFormatter);
        } else {
            //其他java非基础类型
            try {
                // The type must be loadable by this class's class loader; an unknown name prints
                // the error and yields null.
                Class clazz = Class.forName(type);
                if (clazz.isEnum()) {
                    // Enums go through Gson, with the data text holding the constant's name.
                    object = new Gson().fromJson(param_json_object.getString("data"), clazz);
                } else {
                    String data = param_json_object.getString("data");
                    data = data.trim();
                    if ("null".equals(data)) {
                        object = null;
                    } else {
                        // data may be a nested JSON object, whose JSON text getString returns;
                        // fastjson then fills an instance of the class from it, e.g. {"id":1}.
                        object = JSON.parseObject(data, clazz);
                    }

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Invokes requestMethod on the named interface with parameters decoded from the params JSON
     * array and returns the reply as JSON text. Errors from the cache lookup or from $invoke are
     * not caught here and reach the caller.
     */
    public String request(String requestInterfaceClassName, String requestMethod, String params) {
        // 引用服务
        ReferenceConfig referenceConfig = new ReferenceConfig();
        referenceConfig.setApplication(applicationConfig);
        referenceConfig.setRegistries(registryConfigs);
        referenceConfig.setProtocol(protocol);
        // Generic mode lets the call go ahead without the interface class on the classpath, with
        // arguments identified by type name.
        referenceConfig.setGeneric(true);
        //字符串"null"表示不设置分组
        if (!"null".equals(group)) {
            referenceConfig.setGroup(group);
        }

        referenceConfig.setInterface(requestInterfaceClassName);
        referenceConfig.setGeneric(true);

        // The cache is process-wide, so a later request for the same interface and group reuses
        // the proxy built here, and the fresh ReferenceConfig serves only as a lookup key.
        ReferenceConfigCache referenceConfigCache = ReferenceConfigCache.getCache();

        GenericService genericService = (GenericService) referenceConfigCache.get(referenceConfig);

        System.out.println("requestInterfaceClassName:" + requestInterfaceClassName);
        System.out.println("requestMethod:" + requestMethod);
        System.out.println("params:" + params);

        // params must be a JSON array; "[]" takes the no-argument branch.
        JSONArray param_json_array = JSON.parseArray(params);
        if (0 == param_json_array.size()) {
            Object tmp_result = genericService.$invoke(requestMethod, new String[]{}, new Object[]{});
            // WriteMapNullValue keeps null-valued entries in the output instead of dropping them.
            String result = JSON.toJSONString(tmp_result, SerializerFeature.WriteMapNullValue);
            System.out.println("response:" + result);
            return result;
        } else {
            int param_json_array_size = param_json_array.size();
            Object[] params_objects = new Object[param_json_array_size];
            String[] params_types = new String[param_json_array_size];
            // Types and values are filled in the same order, so index i of each array describes
            // the same argument.
            for (int i = 0; i < param_json_array_size; i++) {
                params_objects[i] = deal_request_param(param_json_array.getJSONObject(i));
                // The declared type string goes out unchanged, e.g. "int" even though the value is
                // a boxed Integer.
                params_types[i] = param_json_array.getJSONObject(i).getString("type");

            }

            Object tmp_result = genericService.$invoke(requestMethod, params_types, params_objects);
            String result = JSON.toJSONString(tmp_result, SerializerFeature.WriteMapNullValue);
            System.out.println("response:" + result);
            return result;
        }
    }

    /**
     * Shows a class's shape as JSON. For a name containing SystemTypeEnum it builds an array of
     * {value, code, message} per constant, read through getCode and getMessage. Otherwise it
     * serializes a fresh instance from the no-arg constructor, with its default field values,
     * using json-lib. Returns null when the class is missing or reflection fails; request does not
     * use it.
     */
    public static String object2Json(String className) {

        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (className.contains("SystemTypeEnum")) {


            try {
                Method get_code_method = clazz.getMethod("getCode");
                Method get_message_method = clazz.getMethod("getMessage");
                Object[] values = clazz.getEnumConstants();

                net.sf.json.JSONArray jsonArray = new net.sf.json.JSONArray();
                for (int i = 0; i < values.length; i++) {
                    Object code = get_code_method.invoke(values[i]);
                    Object message = get_message_method.invoke(values[i]);
                    net.sf.json.JSONObject tmpJsonObject = new net.sf.json.JSONObject();
                    tmpJsonObject.put("value", values[i]);
                    tmpJsonObject.put("code", code);
                    tmpJsonObject.put("message", message);

                    jsonArray.add(tmpJsonObject);
                }

                return jsonArray.toString();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }


            return null;

        } else {
            try {
                // newInstance needs an accessible no-argument constructor; its checked failures
                // are printed and fall through to the null return.
                net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(clazz.newInstance());
                return jsonObject.toString();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

}
