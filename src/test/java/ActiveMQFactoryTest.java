/*
 * Runs ActiveMQFactory against an in-memory broker that is started once for the class, without
 * persistence or JMX. One shared factory, built from the broker's real connect string, sends map
 * and object messages and opens consumers on queues. Each test then closes the sessions it opened,
 * either by queue name or by a chosen session name, so later tests start without leftover
 * consumers. Receives wait five seconds for a message that should arrive and half a second when
 * asserting that none remains.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActiveMQFactoryTest {
    private static BrokerService broker;
    private static String url;
    private static ActiveMQFactory factory;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the operating system choose a free port, so parallel or repeated runs do not
        // collide.
        broker.addConnector("tcp://localhost:0");
        broker.start();
        // The published connect string carries the port that was actually bound, which the factory
        // needs in place of the port-0 address.
        url = broker.getTransportConnectors().get(0).getPublishableConnectString();
        factory = new ActiveMQFactory("user", "pass", url);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * A receive that times out gives null, so a missing message surfaces as a failed assertion or
     * a null dereference in the caller.
     */
    private static MapMessage receive(MessageConsumer consumer) throws Exception {
        return (MapMessage) consumer.receive(5000);
    }

    @Test
    public void startSendsConfiguredMessage() throws Exception {
        // The file is created only to get a unique path and is then deleted, so initProperties
        // finds no file and writes its defaults.
        File file = File.createTempFile("mqtest", ".properties");
        file.delete();
        GlobalSettings.propPath = file.getPath();
        GlobalSettings.initProperties();
        // Overriding the broker URL makes MqTest.main connect to the test broker; the queue
        // override keeps this test's message apart from other queues.
        GlobalSettings.setProperty("brokeUrl", url);
        GlobalSettings.setProperty("queue", "StartQueue");
        MqTest.main(new String[0]);
        // The consumer is opened after the send, which works because the queue holds the message
        // until it is consumed.
        MessageConsumer consumer = factory.initQueueComsumer(true, "StartQueue");
        MapMessage message = receive(consumer);
        for (String name : new String[]{"secCode", "root", "xj", "rw", "sg", "zq", "dz"}) {
            assertEquals(GlobalSettings.getProperty(name), message.getString(name));
        }
        ActiveMQFactory.sessionCommit("StartQueue");
        ActiveMQFactory.AksMQClose("StartQueue");
    }

    @Test
    public void mapMessageArrivesWithPriority() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("secCode", "600078");
        assertTrue(factory.sendMapMessage(true, "MapQueue", map, 7));
        MapMessage message = receive(factory.initQueueComsumer(false, "MapQueue"));
        assertEquals("600078", message.getString("secCode"));
        // The fourth argument, 7, arrives as the message's JMS priority.
        assertEquals(7, message.getJMSPriority());
        ActiveMQFactory.AksMQClose("MapQueue");
    }

    @Test
    public void sendWithoutTransactionArrivesOnce() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        assertTrue(factory.sendMapMessage(false, "PlainQueue", map, null));
        MessageConsumer consumer = factory.initQueueComsumer(false, "PlainQueue");
        assertEquals("1", receive(consumer).getString("a"));
        // A null after 500 ms confirms that the non-transactional send delivered exactly one copy.
        assertNull(consumer.receive(500));
        ActiveMQFactory.AksMQClose("PlainQueue");
    }

    @Test
    public void objectMessageArrivesEqual() throws Exception {
        ArrayList<String> sent = new ArrayList<>(Arrays.asList("600078", "申购"));
        assertTrue(factory.sendObjectMessage(true, "ObjectQueue", sent));
        ObjectMessage message = (ObjectMessage) factory.initQueueComsumer(false, "ObjectQueue").receive(5000);
        assertEquals(sent, message.getObject());
        ActiveMQFactory.AksMQClose("ObjectQueue");
        // A plain Object is not Serializable, so the send returns false; the matching client count
        // shows that the failed send left no extra connection on the broker.
        int clients = broker.getBroker().getClients().length;
        assertFalse(factory.sendObjectMessage(false, "ObjectQueue", new Object()));
        assertEquals(clients, broker.getBroker().getClients().length);
    }

    @Test
    public void committedMessageLeavesQueue() throws Exception {
        factory.sendMapMessage(true, "CommitQueue", new HashMap<>(), null);
        MessageConsumer consumer = factory.initQueueComsumer(true, "CommitQueue");
        // getConsumer hands back the consumer most recently opened by initQueueComsumer.
        assertSame(consumer, factory.getConsumer());
        assertNotNull(receive(consumer));
        ActiveMQFactory.sessionCommit("CommitQueue");
        ActiveMQFactory.AksMQClose("CommitQueue");
        // The committed receive removed the message, so a fresh consumer on the same queue sees
        // nothing.
        assertNull(factory.initQueueComsumer(true, "CommitQueue").receive(500));
        ActiveMQFactory.AksMQClose("CommitQueue");
    }

    @Test
    public void sessionByNameCommitsAndCloses() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("n", "1");
        factory.sendMapMessage(true, "ManyQueue", map, null);
        // The session is keyed by the name "worker1" rather than by the queue name, and commits
        // and closes use that key.
        MessageConsumer consumer = factory.initQueueComsumerMany(true, "ManyQueue", "worker1");
        assertSame(ActiveMQFactory.getSession("worker1"), ActiveMQFactory.getSessionMap().get("worker1"));
        assertEquals("1", receive(consumer).getString("n"));
        ActiveMQFactory.sessionCommit("worker1");
        map.put("n", "2");
        factory.sendMapMessage(true, "ManyQueue", map, null);
        assertEquals("2", receive(consumer).getString("n"));
        // The second message was received but never committed, so closing worker1 returns it to
        // the queue, where worker2 then receives it.
        ActiveMQFactory.AksMQClose("worker1");
        assertFalse(ActiveMQFactory.getSessionMap().containsKey("worker1"));
        assertEquals("2", receive(factory.initQueueComsumerMany(true, "ManyQueue", "worker2")).getString("n"));
        ActiveMQFactory.AksMQClose("worker2");
    }

    @Test
    public void emptyQueueNameIsRefused() {
        // An empty queue name makes the send methods return false and the consumer methods return
        // null.
        assertFalse(factory.sendMapMessage(true, "", new HashMap<>(), null));
        assertFalse(factory.sendObjectMessage(true, "", "x"));
        assertNull(factory.initQueueComsumer(true, ""));
        assertNull(factory.initQueueComsumerMany(true, "", "s"));
    }
}
