/*
 * Runs DubboClient calls as a JMeter Java sampler. setupTest builds one client from the
 * registryAddresses, protocol and group parameters. runTest then reads the interface, method and
 * params on each sample and records the timed call and its JSON reply. setupTest must run before
 * runTest, since runTest uses the client it creates, and main does exactly that once outside
 * JMeter.
 */
package com.veltetra;

import com.tools.DubboClient;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

import java.nio.charset.StandardCharsets;

public class DubboTest implements JavaSamplerClient {
    /**
     * Created in setupTest and reused by every runTest on this sampler instance.
     */
    private DubboClient dubboClient;
    private String registryAddresses;//注册地址，支持zookeeper,redis,simple等
    private String protocol;
    private String group;

    /**
     * Runs one sample with fixed arguments outside JMeter; the second parameter shows an enum
     * passed by constant name.
     */
    public static void main(String[] args) {
Arguments params = new Arguments();
    	params.addArgument("registryAddresses", "zookeeper://zookeeper.example:2181");//注册地址，支持zookeeper,redis,simple等
    	params.addArgument("protocol", "dubbo");
    	params.addArgument("group", "test");
    	params.addArgument("requestInterfaceClassName", "com.ztjy.hms.server.facade.IRSchoolUserFacade");
    	params.addArgument("requestMethod","getUnauthorizedMenuSet");
    	params.addArgument("params", "[{\"type\":\"java.lang.String\",\"data\":\"aBVUrlvBS9xvI028EtU\"},{\"type\":\"com.ztjy.authority.constants.SystemTypeEnum\",\"data\":\"APP_TEACHER\"}]");
    	
    	JavaSamplerContext context = new JavaSamplerContext(params);
    	
    	DubboTest dubboTest = new DubboTest();
    	dubboTest.setupTest(context);
    	dubboTest.runTest(context);
    }
    @Override
    public void setupTest(JavaSamplerContext javaSamplerContext) {


        //从测试用例类中获取并格式化出参数
        registryAddresses = javaSamplerContext.getParameter("registryAddresses").trim();

        protocol = javaSamplerContext.getParameter("protocol").trim();
        group = javaSamplerContext.getParameter("group").trim();


        // Connection settings are fixed here, so changing them per sample has no effect until
        // setup runs again.
        dubboClient = new DubboClient(registryAddresses, protocol, group);


    }

    @Override
    public SampleResult runTest(JavaSamplerContext javaSamplerContext) {
        SampleResult sampleResult = new SampleResult();
        // Timing starts before parameters are read and decoded, so sample time includes decoding
        // and, on the first call, building the service reference.
        sampleResult.sampleStart();
        String jsonResult = null;
        String requestInterfaceClassName = javaSamplerContext.getParameter("requestInterfaceClassName").trim();
        String requestMethod = javaSamplerContext.getParameter("requestMethod").trim();
        String params = javaSamplerContext.getParameter("params").trim();

        try {
            // If request throws, the sample is marked failed and the exception is its response.
            jsonResult = dubboClient.request(requestInterfaceClassName, requestMethod, params);
            // Success only means no exception was thrown; a reply that describes a business error
            // still counts as successful.
            sampleResult.setSuccessful(true);
            sampleResult.setSamplerData(params);
            // Byte counts are in UTF-8, the charset the response below is stored in.
            sampleResult.setSentBytes(params.getBytes(StandardCharsets.UTF_8).length);
            // The raw params JSON is also shown as the request headers in JMeter's result views.
            sampleResult.setRequestHeaders(params);
            sampleResult.setDataType(SampleResult.TEXT);
            sampleResult.setBodySize(Long.valueOf(jsonResult.getBytes(StandardCharsets.UTF_8).length));
            sampleResult.setResponseData(jsonResult, "UTF-8");
            sampleResult.setResponseMessage(jsonResult);

        } catch (Exception e) {
            sampleResult.setSuccessful(false);
            sampleResult.setSamplerData(params);
            sampleResult.setResponseData(e.toString(), "UTF-8");
            sampleResult.setResponseMessage(e.toString());
        } finally {
            sampleResult.sampleEnd();
        }
        return sampleResult;
    }

    /**
     * Nothing is released, so references stay in the shared cache after the test.
     */
    @Override
    public void teardownTest(JavaSamplerContext javaSamplerContext) {
    }

    /**
     * Lists the six parameters, with defaults, that JMeter shows for this sampler; they are the
     * names setupTest and runTest read.
     */
    @Override
    public Arguments getDefaultParameters() {
        Arguments params = new Arguments();

        params.addArgument("registryAddresses", "zookeeper://zookeeper.example:2181");//注册地址，支持zookeeper,redis,simple等
        params.addArgument("protocol", "dubbo");
        params.addArgument("group", "test");
        params.addArgument("requestInterfaceClassName", "请求接口类名,需完整包路径");
        params.addArgument("requestMethod", "请求方法");
        params.addArgument("params", "所有参数放在一个数组内,格式见说明文档");
        return params;
    }

}
