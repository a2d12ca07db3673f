/*
 * Checks the JMS provider end to end on embedded spaces, with each test using its own space.
 * Connection factories are built from a /./ URL together with the IJSpace that SpaceFinder returns
 * for it, and the connection is started before use. Asynchronous delivery is awaited by polling a
 * synchronized list for up to 50 times 50 ms, and every connection is closed in finally. The last
 * test reads the admin singleton's configured names.
 */
package com.torvelio.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.jms.utils.GSJMSAdmin;

/**
 * The JMS provider over an embedded space: queues (all message kinds, selectors, transacted
 * sessions), topics (listeners, subscribers, durable subscription) and the admin's configuration.
 */
public class JmsProviderTest {

    private static QueueConnection queueConnection(String spaceName) throws Exception {
        String url = "/./" + spaceName;
        QueueConnection con = new GSQueueConnectionFactoryImpl(url, (IJSpace) SpaceFinder.find(url)).createQueueConnection();
        // A JMS connection delivers nothing to its consumers until start is called, so it is
        // started before being returned.
        con.start();
        return con;
    }

    @Test
    public void aQueueDeliversEveryMessageKindInOrder() throws Exception {
        QueueConnection con = queueConnection("jmsQueueTestSpace");
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = session.createQueue("OrdersQueue");
            QueueSender sender = session.createSender(queue);
            // One message of each of the five body types is sent before any receiver exists, so
            // all of them wait in the queue.
            sender.send(session.createTextMessage("first"));
            sender.send(session.createObjectMessage(Integer.valueOf(7)));
            MapMessage map = session.createMapMessage();
            map.setString("key", "value");
            sender.send(map);
            BytesMessage bytes = session.createBytesMessage();
            bytes.writeInt(42);
            sender.send(bytes);
            StreamMessage stream = session.createStreamMessage();
            stream.writeString("s");
            stream.writeLong(5L);
            sender.send(stream);

            QueueReceiver receiver = session.createReceiver(queue);
            // The receiver must return them in send order with bodies intact; BytesMessage and
            // StreamMessage values are read in the order they were written, and receiveNoWait
            // returning null shows nothing extra was queued.
            assertEquals("first", ((TextMessage) receiver.receive(2000)).getText());
            assertEquals(Integer.valueOf(7), ((ObjectMessage) receiver.receive(2000)).getObject());
            assertEquals("value", ((MapMessage) receiver.receive(2000)).getString("key"));
            assertEquals(42, ((BytesMessage) receiver.receive(2000)).readInt());
            StreamMessage gotStream = (StreamMessage) receiver.receive(2000);
            assertEquals("s", gotStream.readString());
            assertEquals(5L, gotStream.readLong());
            assertNull("the queue is empty", receiver.receiveNoWait());
        } finally {
            con.close();
        }
    }

    @Test
    public void aSelectorFiltersAndOneMatchingNothingGivesNoMessage() throws Exception {
        QueueConnection con = queueConnection("jmsSelectorTestSpace");
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = session.createQueue("SelectQueue");
            QueueSender sender = session.createSender(queue);
            sender.send(session.createTextMessage("normal"));
            // urgent goes out with priority 8 and a time to live of 0, while normal keeps the
            // default priority of 4.
            sender.send(session.createTextMessage("urgent"), DeliveryMode.PERSISTENT, 8, 0);

            // No message has priority 9, so a 300 ms receive returns null, and the receiver is
            // closed before the next one is made.
            QueueReceiver none = session.createReceiver(queue, "JMSPriority = 9");
            assertNull(none.receive(300));
            none.close();
            // The priority > 5 selector takes only urgent, even though normal was sent first.
            QueueReceiver urgent = session.createReceiver(queue, "JMSPriority > 5");
            assertEquals("urgent", ((TextMessage) urgent.receive(2000)).getText());
            urgent.close();
            try {
                session.createReceiver(queue, "JMSPriority >>> 5");
                fail("a selector the parser refuses is invalid");
            } catch (InvalidSelectorException expected) {
            }
            // A plain receiver still finds normal, which shows that neither the empty selector nor
            // the refused one consumed it.
            assertEquals("normal", ((TextMessage) session.createReceiver(queue).receive(2000)).getText());
        } finally {
            con.close();
        }
    }

    @Test
    public void aTransactedSessionCommitsAndRollsBack() throws Exception {
        QueueConnection con = queueConnection("jmsTxnTestSpace");
        try {
            QueueSession txSession = con.createQueueSession(true, Session.SESSION_TRANSACTED);
            Queue queue = txSession.createQueue("TxQueue");
            QueueSender sender = txSession.createSender(queue);
            // The receiver is on a separate non-transacted session, so receiving is not part of
            // the sender's transaction. A rolled-back send never arrives, and a send becomes
            // receivable only at commit.
            QueueReceiver receiver = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(queue);

            sender.send(txSession.createTextMessage("rolled back"));
            txSession.rollback();
            assertNull(receiver.receive(300));

            sender.send(txSession.createTextMessage("committed"));
            assertNull("not visible before the commit", receiver.receive(300));
            txSession.commit();
            assertEquals("committed", ((TextMessage) receiver.receive(2000)).getText());
        } finally {
            con.close();
        }
    }

    @Test
    public void aNewListenerReplacesTheOneSet() throws Exception {
        QueueConnection con = queueConnection("jmsListenerTestSpace");
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = session.createQueue("ListenerQueue");
            QueueSender sender = session.createSender(queue);
            QueueReceiver receiver = session.createReceiver(queue);
            final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
            receiver.setMessageListener(new MessageListener() {
                public void onMessage(Message message) {
                    heard.add("old");
                }
            });
            // The second setMessageListener must replace the first, so exactly one "new" is heard;
            // polling stops at the first entry or after 50 rounds of 50 ms.
            receiver.setMessageListener(new MessageListener() {
                public void onMessage(Message message) {
                    heard.add("new");
                }
            });
            sender.send(session.createTextMessage("m"));
            for (int i = 0; i < 50 && heard.isEmpty(); i++)
                Thread.sleep(50);
            assertEquals(Collections.singletonList("new"), heard);
        } finally {
            con.close();
        }
    }

    @Test
    public void aTopicDeliversToEverySubscriberAndToADurableOneAfterReconnect() throws Exception {
        String url = "/./jmsTopicTestSpace";
        // The topic connection is built the same way as queueConnection and started before use.
        TopicConnection con = new GSTopicConnectionFactoryImpl(url, (IJSpace) SpaceFinder.find(url)).createTopicConnection();
        con.start();
        try {
            TopicSession listenerSession = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = listenerSession.createTopic("NewsTopic");
            final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
            // The listener records each text, or the exception's text when a message is not a
            // TextMessage, so a wrong type shows up in the assertion instead of being lost in the
            // delivery thread.
            listenerSession.createSubscriber(topic).setMessageListener(new MessageListener() {
                public void onMessage(Message message) {
                    try {
                        heard.add(((TextMessage) message).getText());
                    } catch (Exception e) {
                        heard.add(e.toString());
                    }
                }
            });
            TopicSession session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicSubscriber subscriber = session.createSubscriber(topic);
            // Creating and then closing the durable subscriber registers the name newsReader while
            // leaving it offline, so the publication below has to be kept for it.
            TopicSubscriber durable = session.createDurableSubscriber(topic, "newsReader");
            durable.close();

            TopicPublisher publisher = session.createPublisher(topic);
            publisher.publish(session.createTextMessage("news"));
            // The live synchronous subscriber and the listener each get the one message.
            assertEquals("news", ((TextMessage) subscriber.receive(2000)).getText());
            for (int i = 0; i < 50 && heard.isEmpty(); i++)
                Thread.sleep(50);
            assertEquals(Collections.singletonList("news"), heard);

            // Creating the durable subscriber again with the same name and topic resumes the
            // subscription and receives the message published while it was closed.
            durable = session.createDurableSubscriber(topic, "newsReader");
            Message missed = durable.receive(2000);
            assertTrue(String.valueOf(missed), missed instanceof TextMessage);
            assertEquals("news", ((TextMessage) missed).getText());
        } finally {
            con.close();
        }
    }

    @Test
    public void anOfflineDurableSubscriberGetsWhatTwoProducersPublishAtOnce() throws Exception {
        String url = "/./jmsTwoProducersTestSpace";
        final TopicConnection con = new GSTopicConnectionFactoryImpl(url, (IJSpace) SpaceFinder.find(url)).createTopicConnection();
        con.start();
        try {
            TopicSession session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            final Topic topic = session.createTopic("BusyTopic");
            // The durable subscription busyReader is registered and left offline before either
            // producer starts.
            session.createDurableSubscriber(topic, "busyReader").close();
            Thread[] producers = new Thread[2];
            final List<Throwable> failed = Collections.synchronizedList(new ArrayList<Throwable>());
            for (int p = 0; p < producers.length; p++) {
                // The two threads share the connection, but each creates its own session and
                // publisher, since a JMS session is single-threaded. Each publishes 30 messages
                // and records any Throwable rather than dying unseen.
                producers[p] = new Thread() {
                    public void run() {
                        try {
                            TopicSession s = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                            TopicPublisher publisher = s.createPublisher(topic);
                            for (int i = 0; i < 30; i++)
                                publisher.publish(s.createTextMessage("m"));
                        } catch (Throwable t) {
                            failed.add(t);
                        }
                    }
                };
                producers[p].start();
            }
            // Joining both threads ensures every publication is finished; comparing failed with an
            // empty list puts any thrown exception in the failure message.
            for (Thread t : producers)
                t.join();
            assertEquals(Collections.emptyList(), failed);
            TopicSubscriber durable = session.createDurableSubscriber(topic, "busyReader");
            int got = 0;
            // Drains until a 1000 ms receive returns null; two producers times 30 is 60, so every
            // message must arrive exactly once.
            while (durable.receive(1000) != null)
                got++;
            assertEquals(60, got);
        } finally {
            con.close();
        }
    }

    @Test
    public void theAdminReadsItsConfigurationResource() throws Exception {
        GSJMSAdmin admin = GSJMSAdmin.getInstance();
        // Both names are compared literally as the admin builds them from its configuration; each
        // is a semicolon-separated path, and the destination prefix ends with a separator.
        assertEquals("MileRen;myJMS_container;myJMS;GSQueueConnectionFactoryImpl", admin.getBondedQueueFacName());
        assertEquals("MileRen;myJMS_container;myJMS;jms;destinations;", admin.getBondedDestPrefixName());
    }
}
