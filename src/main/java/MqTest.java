/*
 * Reads the broker credentials, the broker URL, a queue name and seven field values from
 * GlobalSettings, then sends those fields as one map message through ActiveMQFactory with a null
 * priority and prints whether the send succeeded.
 */
import java.util.HashMap;
import java.util.Map;

public class MqTest {

    /**
     * @Description: 按mqtest.properties的配置向队列发送一条MapMessage
     */
    public static void main(String[] args) {
        ActiveMQFactory factory = new ActiveMQFactory(GlobalSettings.getProperty("mqUserName"),
                GlobalSettings.getProperty("mqPassWord"), GlobalSettings.getProperty("brokeUrl"));
        Map<String, String> map = new HashMap<>();
        // Each key's value is copied from the settings unchanged.
        for (String name : new String[]{"secCode", "root", "xj", "rw", "sg", "zq", "dz"}) {
            map.put(name, GlobalSettings.getProperty(name));
        }
        boolean sent = factory.sendMapMessage(true, GlobalSettings.getProperty("queue"), map, null);
        System.out.println("消息发送结果:" + sent);
    }
}
