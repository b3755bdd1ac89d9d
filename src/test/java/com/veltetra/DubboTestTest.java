/*
 * Drives the DubboTest JMeter sampler end to end against the services StandInProvider exports in
 * group "test". It checks one successful call and then a call to a missing method, both made
 * through the same sampler instance.
 */
package com.veltetra;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Test;
import standin.StandInProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DubboTestTest {

    @Test
    public void sampleCarriesProviderAnswer() throws Exception {
        // The enum argument is passed by its constant name.
        String params = "[{\"type\":\"java.lang.String\",\"data\":\"u1\"},{\"type\":\"com.ztjy.authority.constants.SystemTypeEnum\",\"data\":\"APP_TEACHER\"}]";
        Arguments arguments = new Arguments();
        // The spaces around the address show the sampler still connects when the address is
        // padded.
        arguments.addArgument("registryAddresses", " " + StandInProvider.start(-1) + " ");
        arguments.addArgument("protocol", "dubbo");
        arguments.addArgument("group", "test");
        arguments.addArgument("requestInterfaceClassName", "com.ztjy.hms.server.facade.IRSchoolUserFacade");
        arguments.addArgument("requestMethod", "getUnauthorizedMenuSet");
        arguments.addArgument("params", params);
        JavaSamplerContext context = new JavaSamplerContext(arguments);

        DubboTest sampler = new DubboTest();
        sampler.setupTest(context);
        SampleResult result = sampler.runTest(context);

        assertTrue(result.isSuccessful());
        // The provider returns a sorted set holding the message and userId@code, here "teacher
        // app" and "u1@1".
        assertEquals("[\"teacher app\",\"u1@1\"]", result.getResponseDataAsString());
        assertEquals(params, result.getSamplerData());
        // The parameter text is ASCII, so its character count equals its byte count.
        assertEquals(params.length(), result.getSentBytes());

        arguments.removeArgument("requestMethod");
        arguments.addArgument("requestMethod", "noSuchMethod");
        // The failed sample's response text names the missing method.
        SampleResult failed = sampler.runTest(new JavaSamplerContext(arguments));
        assertFalse(failed.isSuccessful());
        assertTrue(failed.getResponseDataAsString(), failed.getResponseDataAsString().contains("noSuchMethod"));
    }
}
