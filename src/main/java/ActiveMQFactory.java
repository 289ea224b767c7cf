/*
 * Wraps an ActiveMQ connection factory to send single map or object messages to a named queue and
 * to open queue consumers. Each send builds a fresh connection, session and producer through
 * initQueueProducer, sends, commits when transacted, then closes all three through producerClose,
 * and reports failure as false instead of throwing. Consumer setup also opens a fresh connection
 * and session, and stores the session in the static sessionMap under the queue name or a
 * caller-chosen session name. The static sessionCommit and AksMQClose later look that session up
 * by the same key to commit or close it.
 */
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;

@Deprecated
public class ActiveMQFactory {
    private static String mqUserName;
    private static String mqPassWord;
    private static String brokeUrl;

    /**
     * Built once in the constructor; if that build fails it stays null, and the send and consumer
     * methods then report failure through their catch blocks.
     */
    private ActiveMQConnectionFactory activeMqConnectionFactory;
    /**
     * These fields hold the objects of the most recent send or consumer setup and are overwritten
     * by each init call, so one instance should run only one such call at a time.
     */
    private Destination destination;
    private Connection conn;
    private Session session;
    private MessageProducer producer;
    private MessageConsumer consumer;



    /**
    * @Description: 队列名称（或会话名称）到消费者session的映射
    */
    private static Map<String, Session> sessionMap = new HashMap<>();

    /**
     * Returns the live static map, so changes made by callers affect later getSession lookups.
     */
    public static Map<String, Session> getSessionMap() {
        return sessionMap;
    }

    /**
     * Returns null when no consumer session was registered under this key.
     */
    public static Session getSession(String queueName){
        return getSessionMap().get(queueName);
    }

    /**
     * @param mqUserName mq用户名
     * @param mqPassWord mq密码
     * @param brokeUrl   mq地址（地址支持集群）
     */
    public ActiveMQFactory(String mqUserName, String mqPassWord, String brokeUrl) {
        //连接工厂
        if (activeMqConnectionFactory == null) {
            // Only the broker URL and user name are printed; the password is masked.
            System.out.println("初始化ActiveMQ工厂");
            System.out.println("【" + brokeUrl + "】【" + mqUserName + "】【******】");
            // activeMQ初始化连接工厂
            setActiveMQConnectionFactory(mqUserName, mqPassWord, brokeUrl);
        }
    }



    /**
     * @Description: 创建连接工厂，开启消息优先级并信任所有包
     * @Param: [mqUserName, mqPassWord, brokeUrl]
     */
    private void setActiveMQConnectionFactory(String mqUserName, String mqPassWord, String brokeUrl) {
        try {
            activeMqConnectionFactory = new ActiveMQConnectionFactory(mqUserName, mqPassWord, brokeUrl);
            // Enables priority ordering for consumers created from this factory, which is what
            // gives the priority passed to sendMapMessage an effect on receive order.
            activeMqConnectionFactory.setMessagePrioritySupported(true);
            activeMqConnectionFactory.setTrustAllPackages(true);
        } catch (Exception e) {
            // The exception is swallowed here, leaving the factory field null.
            e.printStackTrace();
            System.out.println("初始化ActiveMQ工厂时账号密码IP不能为空" + e.getMessage());
        }
    }
    public MessageConsumer getConsumer() {
        return consumer;
    }
    /**
     * @param isOpenTran 是否开启事务
     * @param queueName  生产者队列名称
     * @Description: 初始化Amq生产者队列
     */
    private void initQueueProducer(boolean isOpenTran, String queueName) throws JMSException {
        // Reset first so that, after a failure in createConnection or start, the conn and session
        // passed to producerClose belong to this call or are null.
        conn = null;
        session = null;
        // A null or empty name throws, and both send methods turn that into a false return.
        if (queueName != null && (!"".equals(queueName))) {
            // 通过连接工厂获取连接connection
            System.out.println(this.getClass().getName() + "通过连接工厂获取connection连接");
            conn = activeMqConnectionFactory.createConnection();
            //启动连接
            System.out.println("生产者队启动连接connection");
            conn.start();
            System.out.println(this.getClass().getName() + "生产者队启动连接session");
            // With isOpenTran true the session is transacted and the acknowledge mode is ignored;
            // sends take effect only on commit.
            session = conn.createSession(isOpenTran, Session.AUTO_ACKNOWLEDGE);
            //创建一个连接Queque的消息队列
            System.out.println(this.getClass().getName() + "创建一个连接" + queueName + "生产者队消息队列");
            destination = session.createQueue(queueName);
            // 创建消息生产者
            System.out.println(this.getClass().getName() + "创建消息生产者");
            producer = session.createProducer(destination);
        } else {
            throw new RuntimeException("生产者队列名称为空");
        }

    }

    /**
     * @param isOpenTran 是否开启事务
     * @param queueName  生产者队列名称
     * @param map        要发送的消息
     * @param priority   消息优先级，为空时不设置
     * @Description: 发送消息
     */
    public boolean sendMapMessage(boolean isOpenTran, String queueName, Map<String, String> map, Integer priority) {
        try {
            initQueueProducer(isOpenTran, queueName);
            System.out.println(this.getClass().getName() + "ActiveMQ生产者开始发送消息:");
            //创建发送的消息内容
            MapMessage mapMessage = session.createMapMessage();

            // Each entry becomes a string field of the message; a null map throws here and the
            // method returns false.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mapMessage.setString(entry.getKey(), entry.getValue());
            }
            System.out.println("Activemq 发送消息:" + mapMessage.toString());
            System.out.println(this.getClass().getName() + "消息生产者发送消息");
            // A null priority leaves the producer at the JMS default of 4 on the 0 to 9 scale.
            if(priority!=null){
                producer.setPriority(priority);
            }
            // 发送消息
            producer.send(mapMessage);
            //开启事务时提交
            if (isOpenTran) {
                // Needed in transacted mode, because closing a transacted session rolls back
                // uncommitted sends.
                session.commit();
            }
            // Everything is closed after every send, so each call pays for a full connect and
            // start.
            producerClose(producer, session, conn);
            return true;
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + "ActiveMQ生产者发送消息异常:" + e.getMessage());
            // On failure the resources are still closed; in transacted mode this discards the
            // uncommitted message.
            producerClose(producer, session, conn);
        }
        return false;
    }


    /**
     * @Description 发送对象类型的消息
     * @Param <T> T 发送对象类型
     * @param isOpenTran 是否开启事物
     * @param queueName 生产者队列名称
     * @param t 所发送的对象
     */
    public <T> boolean sendObjectMessage(boolean isOpenTran, String queueName, T t) {
        try {
            initQueueProducer(isOpenTran, queueName);
            System.out.println(this.getClass().getName() + "ActiveMQ生产者开始发送消息:");
            //创建发送对象消息内容
            ObjectMessage objectMessage = session.createObjectMessage();
            // An argument that is not Serializable throws ClassCastException here, which is caught
            // and gives false.
            objectMessage.setObject((Serializable) t);
            System.out.println(this.getClass().getName() + "消息生产者发送消息");
            // 发送消息
            producer.send(objectMessage);
            //开启事务时提交
            if (isOpenTran) {
                session.commit();
            }
            producerClose(producer, session, conn);
            return true;
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + "ActiveMQ生产者发送消息异常:" + e.getMessage());
            producerClose(producer, session, conn);
        }
        return false;
    }
    /**
     * @param isOpenTran 是否开启事务
     * @param queueName  消费者队列名称
     * @Description 初始化Amq消费者队列
     */
    public MessageConsumer initQueueComsumer(boolean isOpenTran, String queueName) {
        conn = null;
        session = null;
        try {
            if (queueName!=null && (!"".equals(queueName))) {
                System.out.println(this.getClass().getName() + "通过连接工厂获取连接");
                conn = activeMqConnectionFactory.createConnection();
                System.out.println(this.getClass().getName() + "消费者启动连接connection");
                conn.start();
                System.out.println(this.getClass().getName() + "消费者启动连接session");
                session = conn.createSession(isOpenTran, Session.AUTO_ACKNOWLEDGE);
                System.out.println(this.getClass().getName() + "创建一个连接" + queueName + "消费者消息队列");
                Destination destination = session.createQueue(queueName);
                System.out.println(this.getClass().getName() + "创建消息消费者");
                consumer = session.createConsumer(destination);
                // A later call with the same queue name replaces this entry.
                sessionMap.put(queueName, session);
                // The connection and session stay open; they are closed later through AksMQClose
                // with the same key.
                return consumer;
            } else {
                throw new RuntimeException("消费者队列名称为空");
            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + "创建消息消费者异常:" + e.getMessage());
            e.printStackTrace();
            // On failure whatever was opened is closed and null is returned, so callers must check
            // the result.
            producerClose(null, session, conn);
            return null;
        }

    }
    /**
     * Same as initQueueComsumer but keyed by sessionName, so several consumers on one queue can
     * each keep their own map entry.
     */
    public MessageConsumer initQueueComsumerMany(boolean isOpenTran, String queueName,String sessionName) {
        conn = null;
        session = null;
        try {
            if (queueName!=null && (!"".equals(queueName))) {
                System.out.println(this.getClass().getName() + "通过连接工厂获取连接");
                conn = activeMqConnectionFactory.createConnection();
                System.out.println(this.getClass().getName() + "消费者启动连接connection");
                conn.start();
                System.out.println(this.getClass().getName() + "消费者启动连接session");
                session = conn.createSession(isOpenTran, Session.AUTO_ACKNOWLEDGE);
                System.out.println(this.getClass().getName() + "创建一个连接" + queueName + "消费者消息队列");
                Destination destination = session.createQueue(queueName);
                System.out.println(this.getClass().getName() + "创建消息消费者");
                consumer = session.createConsumer(destination);
                sessionMap.put(sessionName, session);
                return consumer;
            } else {
                throw new RuntimeException("消费者队列名称为空");
            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + "创建消息消费者异常:" + e.getMessage());
            e.printStackTrace();
            producerClose(null, session, conn);
            return null;
        }

    }
    /**
     * @param producer 生产者
     * @param session  会话
     * @param conn     连接
     * @Description: 关闭生产者、会话和连接
     */
    private void producerClose(MessageProducer producer, Session session, Connection conn) {
        try {
            System.out.println(this.getClass().getName() + "ActiveMQ生产者队连接工厂关闭");
            // Null arguments are skipped, which lets the consumer paths pass null for the
            // producer.
            if (producer != null) {
                producer.close();
            }
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + "ActiveMQ生产者队连接工厂关闭异常:" + e.getMessage());
        }
    }
    /** @Description 消费者正常提交事物，失败时回滚
     * @Param: [queueName]
     */
    public static void sessionCommit(String queueName) {
        // The key must be the queue name or session name used when the consumer was registered.
        Session session = getSession(queueName);
        try {
            if(session!=null){
                // On a non-transacted session commit throws IllegalStateException, a JMSException,
                // so both failure messages are printed.
                session.commit();
            }
        } catch (JMSException e) {
            System.out.println("Mq消费者事务提交失败");
            try {
                // Rollback makes the messages received in this transaction available for
                // redelivery.
                session.rollback();
            } catch (JMSException e1) {
                System.out.println("Mq消费者事务回滚失败");
            }
        }
    }

    public static void AksMQClose(String queueName){
        try {
            Session session = getSession(queueName);
            if(session!=null){
                // The cast is needed because the JMS Session interface exposes no way to reach its
                // connection.
                session.close();
                ((ActiveMQSession) session).getConnection().close();
                // The entry is removed only after both closes succeed; if either throws, it stays
                // in the map.
                getSessionMap().remove(queueName);
            }
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }
}
