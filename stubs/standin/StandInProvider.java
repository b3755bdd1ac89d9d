package standin;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.szy.weixinserver.openservice.facade.IWeiXinShareFacade;
import com.ztjy.authority.constants.SystemTypeEnum;
import com.ztjy.hms.server.facade.IRSchoolUserFacade;
import org.apache.curator.test.TestingServer;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the provider under test: a real ZooKeeper server and both services, exported over
 * dubbo in group "test", each answering from its arguments.
 */
public class StandInProvider implements IWeiXinShareFacade, IRSchoolUserFacade {
    private static String registry;

    @Override
    public Map<String, Object> getWeiXinShareConfig(String url, String appKey, boolean debug) {
        Map<String, Object> config = new TreeMap<>();
        config.put("url", url);
        config.put("appKey", appKey);
        config.put("debug", debug);
        return config;
    }

    @Override
    public Set<String> getUnauthorizedMenuSet(String userId, SystemTypeEnum systemType) {
        return new TreeSet<>(Arrays.asList(systemType.getMessage(), userId + "@" + systemType.getCode()));
    }

    /**
     * Starts ZooKeeper on the port (-1 for any free one) and exports both services, once per JVM.
     * Returns the registry address.
     */
    public static synchronized String start(int port) throws Exception {
        if (registry == null) {
            registry = "zookeeper://127.0.0.1:" + new TestingServer(port).getPort();
            export(IWeiXinShareFacade.class, new StandInProvider(), "test");
            export(IRSchoolUserFacade.class, new StandInProvider(), "test");
        }
        return registry;
    }

    /** Exports ref as a service of the given type and group on the started registry. */
    public static <T> void export(Class<T> type, T ref, String group) {
        ServiceConfig<T> service = new ServiceConfig<>();
        ApplicationConfig application = new ApplicationConfig("stand_in_provider");
        application.setQosEnable(false);
        service.setApplication(application);
        service.setRegistry(new RegistryConfig(registry));
        service.setProtocol(new ProtocolConfig("dubbo", -1));
        service.setInterface(type);
        service.setRef(ref);
        service.setGroup(group);
        service.export();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in ready: " + start(2181));
        Thread.currentThread().join();
    }
}
